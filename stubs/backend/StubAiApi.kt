package com.example.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

/**
 * Stand-in for the OpenAI-style chat-completions API that data/remote/GroqService calls
 * (`POST .../chat/completions` with model and messages). It checks the bearer key it was given,
 * and replies with a short structured explanation built from the prompt it received: the
 * question and solution are quoted back under fixed headings. No model is involved.
 *
 * [StubBackend] mounts it at [PATH] on its own server; [start] serves it alone.
 */
class StubAiApi(
    /** The only key accepted as `Authorization: Bearer <key>`. */
    val apiKey: String = DEFAULT_KEY,
) : HttpHandler {
    /** When true every request gets 429, as a busy or rate-limited API answers. */
    @Volatile
    var busy: Boolean = false

    /** Models answered with 404 model_not_found, to exercise the app's fallback between models. */
    val unavailableModels: MutableSet<String> = java.util.Collections.synchronizedSet(mutableSetOf())

    /** Completions answered so far (successful replies only). */
    val completions = AtomicInteger()

    /** Full URL of the completions endpoint, set once the server hosting it is started. */
    @Volatile
    var url: String = ""
        internal set

    private var ownServer: HttpServer? = null

    /** Serves this stand-in alone on 127.0.0.1:[port] (0 picks a free port). */
    fun start(port: Int = 0): StubAiApi {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext(PATH, this)
        s.start()
        ownServer = s
        url = "http://127.0.0.1:${s.address.port}$PATH"
        return this
    }

    /** Stops the server started by [start]; does nothing when mounted by [StubBackend]. */
    fun stop() {
        ownServer?.stop(0)
        ownServer = null
    }

    override fun handle(ex: HttpExchange) {
        try {
            ex.sendJson(200, complete(ex))
        } catch (e: AiError) {
            ex.sendJson(e.status, mapOf("error" to mapOf("message" to e.message, "type" to e.type, "code" to e.code)))
        } catch (e: Exception) {
            ex.sendJson(500, mapOf("error" to mapOf("message" to "AI stand-in error: $e", "type" to "server_error")))
        } finally {
            ex.close()
        }
    }

    private class AiError(val status: Int, message: String, val type: String, val code: String) : RuntimeException(message)

    private fun complete(ex: HttpExchange): Map<String, Any?> {
        // Only the exact path is served; the context would otherwise match longer paths too.
        if (ex.requestURI.path != PATH) throw AiError(404, "Unknown path ${ex.requestURI.path}", "invalid_request_error", "unknown_url")
        if (!ex.requestMethod.equals("POST", true)) throw AiError(405, "Use POST", "invalid_request_error", "method_not_allowed")
        val req = StubRequest(ex, PATH)
        if (req.bearer != apiKey) throw AiError(401, "Invalid API Key", "invalid_request_error", "invalid_api_key")
        if (busy) throw AiError(429, "Rate limit reached. Please try again later.", "tokens", "rate_limit_exceeded")
        val model = req.body.str("model")?.takeIf { it.isNotBlank() }
            ?: throw AiError(400, "model is required", "invalid_request_error", "missing_model")
        if (model in unavailableModels) {
            val text = "The model `$model` does not exist or you do not have access to it."
            throw AiError(404, text, "invalid_request_error", "model_not_found")
        }
        val messages = req.body.objs("messages")
        val system = messages.filter { it.str("role") == "system" }.joinToString("\n") { it.str("content").orEmpty() }
        val user = messages.lastOrNull { it.str("role") == "user" }?.str("content")?.trim()
            ?: throw AiError(400, "messages must include a user message", "invalid_request_error", "missing_messages")
        val content = explain(user, hindi = system.contains("Hindi", true) || system.any { it in '\u0900'..'\u097F' })
        completions.incrementAndGet()
        val promptTokens = (system + " " + user).split(Regex("\\s+")).size
        val replyTokens = content.split(Regex("\\s+")).size
        return mapOf(
            "id" to "chatcmpl-stub-${completions.get()}",
            "object" to "chat.completion",
            "created" to System.currentTimeMillis() / 1000,
            "model" to model,
            "choices" to listOf(
                mapOf("index" to 0, "message" to mapOf("role" to "assistant", "content" to content), "finish_reason" to "stop"),
            ),
            // Word counts stand in for token counts.
            "usage" to mapOf(
                "prompt_tokens" to promptTokens,
                "completion_tokens" to replyTokens,
                "total_tokens" to promptTokens + replyTokens,
            ),
        )
    }

    /**
     * Builds the reply from the prompt GroqService sends ("Question: …" and an optional
     * "Solution: …" line); any other prompt is quoted whole as the question.
     */
    private fun explain(prompt: String, hindi: Boolean): String {
        val lines = prompt.lines()
        val question = lines.firstOrNull { it.startsWith("Question:") }?.removePrefix("Question:")?.trim() ?: prompt
        val solution = lines.firstOrNull { it.startsWith("Solution:") }?.removePrefix("Solution:")?.trim()
        return if (hindi) {
            listOfNotNull(
                "• प्रश्न: \"$question\"",
                solution?.let { "• हल: $it" } ?: "• हल: हर विकल्प को प्रश्न की शर्त से मिलाकर देखें।",
                "• परीक्षा सुझाव: इस अवधारणा को एक पंक्ति में दोहराएँ।",
            ).joinToString("\n")
        } else {
            listOfNotNull(
                "• Concept: \"$question\"",
                solution?.let { "• Why: $it" } ?: "• Why: check each option against what the question asks.",
                "• Exam takeaway: restate this idea in one line before the exam.",
            ).joinToString("\n")
        }
    }

    companion object {
        /** Path of the completions endpoint, as in OpenAI-style APIs. */
        const val PATH = "/openai/v1/chat/completions"

        /** Key used when none is given. */
        const val DEFAULT_KEY = "stub-ai-key"
    }
}
