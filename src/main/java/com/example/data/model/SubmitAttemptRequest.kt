/*
 * Holds the session and attempt ids sent under snake_case keys; both default to zero.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubmitAttemptRequest(
    @Json(name = "session_id") val sessionId: Long = 0L,
    @Json(name = "attempt_id") val attemptId: Long = 0L
)
