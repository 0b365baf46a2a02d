/*
 * Request body for saving one answer; only questionId is required, and attemptId and
 * selectedOption default to the values of sessionId and response.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SaveAnswerRequest(
    @Json(name = "session_id") val sessionId: Long = 0L,
    @Json(name = "attempt_id") val attemptId: Long = sessionId,
    @Json(name = "question_id") val questionId: Long,
    @Json(name = "response") val response: String = "",
    @Json(name = "selected_option") val selectedOption: String = response,
    @Json(name = "is_marked_for_review") val isMarkedForReview: Boolean = false,
    @Json(name = "time_remaining_seconds") val timeRemainingSeconds: Long = 0L
)
