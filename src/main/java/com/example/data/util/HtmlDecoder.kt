package com.example.data.util

/**
 * Named entities the backend's HTML uses; numeric ones are decoded by their code point.
 */
private val NAMED_ENTITIES = mapOf(
    "amp" to "&", "lt" to "<", "gt" to ">", "quot" to "\"", "apos" to "'", "nbsp" to " ",
    "ndash" to "–", "mdash" to "—", "lsquo" to "‘", "rsquo" to "’", "ldquo" to "“",
    "rdquo" to "”", "hellip" to "…"
)

/**
 * Turns HTML into plain text: tags are dropped, then entities decoded, so escaped markup survives
 * as text. Line breaks already in the text stay; unknown entities are left as they are.
 */
fun decodeHtml(html: String): String {
    val text = html.replace(Regex("<[^>]*>"), "")
    return Regex("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);").replace(text) { match ->
        val name = match.groupValues[1]
        when {
            name.startsWith("#x") || name.startsWith("#X") ->
                name.substring(2).toIntOrNull(16)?.let { String(Character.toChars(it)) }
            name.startsWith("#") -> name.substring(1).toIntOrNull()?.let { String(Character.toChars(it)) }
            else -> NAMED_ENTITIES[name]
        } ?: match.value
    }
}
