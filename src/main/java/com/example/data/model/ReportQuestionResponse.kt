/*
 * Holds the success flag and optional message returned after reporting a question, defaulting to
 * false and null.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReportQuestionResponse(
    @Json(name = "success")
    val success: Boolean = false,
    @Json(name = "message")
    val message: String? = null
)
