/*
 * Dashboard reply whose properties all have defaults, so missing keys become false, null or an
 * empty list.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DashboardResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "summary") val summary: DashboardSummary? = null,
    @Json(name = "recent_results") val recentResults: List<DashboardRecentResult> = emptyList(),
)
