/*
 * Holds the decoded quiz detail reply: a success flag, an optional quiz item and an optional
 * message.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QuizDetailResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "quiz") val quiz: QuizItem? = null,
    @Json(name = "message") val message: String? = null
)
