/*
 * Outcome of an AI text request: text with a cached flag, an error message, or rate limiting with
 * a default notice.
 */
package com.example.data.remote

sealed class GroqResult {
    data class Success(val text: String, val isCached: Boolean = false) : GroqResult()
    data class Error(val message: String) : GroqResult()
    data class RateLimited(val message: String = "AI server is temporarily busy. Please try again in 1 minute.") : GroqResult()
}
