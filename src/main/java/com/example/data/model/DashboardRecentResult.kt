/*
 * Holds one recent test result: result_id, session_id and test_id must be present, while the
 * title, marks text, question count and creation time fall back to defaults.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DashboardRecentResult(
    @Json(name = "result_id") val resultId: Long,
    @Json(name = "session_id") val sessionId: Long,
    @Json(name = "test_id") val testId: Long,
    @Json(name = "test_title") val testTitle: String = "",
    @Json(name = "marks") val marks: String = "0.00",
    @Json(name = "total_questions") val totalQuestions: Int = 0,
    @Json(name = "created_at") val createdAt: String = ""
)
