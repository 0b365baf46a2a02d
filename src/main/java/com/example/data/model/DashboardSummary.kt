/*
 * Dashboard totals whose fields all default to zero, so a missing key reads as 0 or 0.0.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DashboardSummary(
    @Json(name = "attempts") val attempts: Int = 0,
    @Json(name = "average_marks") val averageMarks: Double = 0.0,
    @Json(name = "average_questions") val averageQuestions: Double = 0.0,
)
