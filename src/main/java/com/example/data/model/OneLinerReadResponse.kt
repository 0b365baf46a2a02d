package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Response to marking a one-liner question as read.
 */
@JsonClass(generateAdapter = true)
data class OneLinerReadResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "read") val read: Boolean = true,
    @Json(name = "total_questions") val totalQuestions: Int = 0,
    @Json(name = "progress_percent") val progressPercent: Int = 0,
    @Json(name = "message") val message: String? = null
)
