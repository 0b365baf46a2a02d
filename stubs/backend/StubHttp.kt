package com.example.stubs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

/**
 * Plumbing shared by the stand-ins in this folder (the backend stand-in and the AI API stand-in):
 * untyped JSON through Moshi, request parsing and JSON replies. No app class is used, so the
 * stubs stay a separate program.
 */
internal object StubJson {
    /**
     * Untyped adapter: objects read as Map, arrays as List, numbers as Double. Nulls are written:
     * the app's generated adapters build an object directly only when every key they know is
     * present, so sending nullable keys as null keeps them off their reflective slow path.
     */
    private val any: JsonAdapter<Any> = Moshi.Builder().build().adapter(Any::class.java).serializeNulls()

    /**
     * Parses [text]; a blank text gives null, malformed JSON throws a 400 [StubHttpError]. Whole
     * numbers come back as Long, so values passed through (e.g. seed settings) are written as
     * "1", not "1.0".
     */
    fun parse(text: String): Any? {
        if (text.isBlank()) return null
        val value = try {
            any.fromJson(text)
        } catch (e: Exception) {
            throw StubHttpError(400, "Malformed JSON body: ${e.message}")
        }
        return wholeNumbers(value)
    }

    private fun wholeNumbers(v: Any?): Any? = when (v) {
        is Double -> if (v == Math.floor(v) && !v.isInfinite() && Math.abs(v) < 1e15) v.toLong() else v
        is Map<*, *> -> v.mapValues { wholeNumbers(it.value) }
        is List<*> -> v.map(::wholeNumbers)
        else -> v
    }

    fun write(value: Any?): String = any.toJson(value)
}

/** Thrown by handlers to answer with [status] and a `{success:false, message}` body. */
internal class StubHttpError(val status: Int, message: String) : RuntimeException(message)

/**
 * One request as the handlers see it: method, path segments below the base path, decoded query,
 * the JSON body as a map (empty when absent) and the bearer token, if any.
 */
internal class StubRequest(val exchange: HttpExchange, basePath: String) {
    val method: String = exchange.requestMethod.uppercase()
    val segments: List<String>
    val query: Map<String, String>
    val body: Map<String, Any?>
    val bearer: String?

    init {
        val rawPath = exchange.requestURI.rawPath.removePrefix(basePath)
        // Each segment is decoded on its own, so an encoded "/" (Retrofit's %2F) stays inside one.
        segments = rawPath.split('/').filter { it.isNotEmpty() }.map { decode(it) }
        query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val eq = it.indexOf('=')
            if (eq < 0) decode(it) to "" else decode(it.substring(0, eq)) to decode(it.substring(eq + 1))
        }
        val text = exchange.requestBody.use { String(it.readBytes(), StandardCharsets.UTF_8) }
        @Suppress("UNCHECKED_CAST")
        body = when (val parsed = StubJson.parse(text)) {
            null -> emptyMap()
            is Map<*, *> -> parsed as Map<String, Any?>
            else -> throw StubHttpError(400, "JSON body must be an object")
        }
        // The scheme is matched without case, as HTTP allows.
        bearer = exchange.requestHeaders.getFirst("Authorization")
            ?.takeIf { it.length > 7 && it.substring(0, 7).equals("Bearer ", ignoreCase = true) }
            ?.substring(7)?.trim()
    }

    /** Query value, or null when absent or blank. */
    fun q(name: String): String? = query[name]?.takeIf { it.isNotBlank() }

    fun qInt(name: String, default: Int): Int = q(name)?.toIntOrNull() ?: default

    private fun decode(s: String): String = URLDecoder.decode(s, StandardCharsets.UTF_8)
}

/** Writes [body] as JSON with [status]. `no-store` keeps the app's OkHttp cache out of the way. */
internal fun HttpExchange.sendJson(status: Int, body: Any?) {
    val bytes = StubJson.write(body).toByteArray(StandardCharsets.UTF_8)
    responseHeaders.set("Content-Type", "application/json; charset=utf-8")
    responseHeaders.set("Cache-Control", "no-store")
    sendResponseHeaders(status, bytes.size.toLong())
    responseBody.use { it.write(bytes) }
}

// Lenient readers for untyped JSON maps: numbers arrive as Double and may also be sent as strings.

internal fun Map<String, Any?>.long(key: String): Long? = when (val v = this[key]) {
    is Number -> v.toLong()
    is String -> v.trim().toLongOrNull() ?: v.trim().toDoubleOrNull()?.toLong()
    else -> null
}

internal fun Map<String, Any?>.int(key: String): Int? = long(key)?.toInt()

internal fun Map<String, Any?>.double(key: String): Double? = when (val v = this[key]) {
    is Number -> v.toDouble()
    is String -> v.trim().toDoubleOrNull()
    else -> null
}

internal fun Map<String, Any?>.str(key: String): String? = when (val v = this[key]) {
    null -> null
    is String -> v
    else -> v.toString()
}

internal fun Map<String, Any?>.bool(key: String): Boolean? = when (val v = this[key]) {
    is Boolean -> v
    is Number -> v.toInt() != 0
    is String -> v.equals("true", true) || v == "1"
    else -> null
}

/** A JSON list of strings, or a comma-separated string, as a list of trimmed non-blank strings. */
internal fun Map<String, Any?>.strList(key: String): List<String>? = when (val v = this[key]) {
    is List<*> -> v.mapNotNull { it?.toString()?.trim()?.takeIf(String::isNotEmpty) }
    is String -> v.split(',').map { it.trim() }.filter { it.isNotEmpty() }
    else -> null
}

@Suppress("UNCHECKED_CAST")
internal fun Map<String, Any?>.obj(key: String): Map<String, Any?>? = this[key] as? Map<String, Any?>

@Suppress("UNCHECKED_CAST")
internal fun Map<String, Any?>.objs(key: String): List<Map<String, Any?>> =
    (this[key] as? List<*>)?.filterIsInstance<Map<*, *>>()?.map { it as Map<String, Any?> } ?: emptyList()

/** A seed text given either as "text" or as ["english", "hindi"]; gives the (en, hi) pair. */
internal fun Map<String, Any?>.bilingual(key: String): Pair<String, String?> = when (val v = this[key]) {
    is List<*> -> (v.getOrNull(0)?.toString() ?: "") to v.getOrNull(1)?.toString()
    null -> "" to null
    else -> v.toString() to null
}
