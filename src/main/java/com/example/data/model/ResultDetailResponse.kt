/*
 * Carries a result detail payload: a success flag, an optional summary, and lists of sections,
 * section analytics and per-question analysis, each list empty when absent.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultDetailResponse(
    @Json(name = "success")
    val success: Boolean = false,
    @Json(name = "result") val result: TestResultSummary? = null,
    @Json(name = "sections")
    val sections: List<TestSection> = emptyList(),
    @Json(name = "section_analytics")
    val sectionAnalytics: List<SectionAnalytics> = emptyList(),
    @Json(name = "analysis")
    val analysis: List<QuestionAnalysisItem> = emptyList()
) {
    /**
     * Read-only alias that returns result.
     */
    val summary: TestResultSummary? get() = result
}
