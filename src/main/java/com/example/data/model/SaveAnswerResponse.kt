package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property has a default, so an empty JSON object decodes. The raw fields keep whatever JSON
 * shape was sent.
 */
@JsonClass(generateAdapter = true)
data class SaveAnswerResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "saved") val saved: Boolean = false,
    @Json(name = "message") val message: String? = null,
    @Json(name = "is_correct") val isCorrect: Boolean? = null,
    // Raw, untyped values as sent by the server.
    @Json(name = "true_option") val rawTrueOption: Any? = null,
    @Json(name = "correct_answer") val rawCorrectAnswer: Any? = null,
    @Json(name = "answer") val rawAnswer: Any? = null,
    @Json(name = "explanation") val explanation: String? = null
)
