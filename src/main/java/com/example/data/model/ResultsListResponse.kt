/*
 * Success flag plus result summaries; a missing key leaves false or an empty list.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultsListResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "results") val results: List<TestResultSummary> = emptyList()
)
