/*
 * Carries one section's range and its answer counts as decoded from JSON; the counts default to 0
 * when absent, and accuracy is derived from them.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// ── Analytics DTOs ───────────────────────────────────────────────────────────

@JsonClass(generateAdapter = true)
data class SectionAnalytics(
    @Json(name = "section_index") val sectionIndex: Int,
    @Json(name = "name") val name: String,
    @Json(name = "start") val start: Int,
    @Json(name = "end") val end: Int,
    @Json(name = "total") val total: Int = 0,
    @Json(name = "answered") val answered: Int = 0,
    @Json(name = "correct") val correct: Int = 0,
    @Json(name = "wrong") val wrong: Int = 0,
    @Json(name = "unanswered") val unanswered: Int = 0
) {
    /**
     * Divides correct by answered, not by total: 6 correct of 8 answered gives 75.0, and zero
     * answered gives 0.0.
     */
    val accuracyPercent: Double get() = if (answered > 0) (correct.toDouble() / answered * 100) else 0.0
    val sectionName: String get() = name
}
