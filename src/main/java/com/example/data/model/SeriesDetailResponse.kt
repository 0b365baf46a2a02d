/*
 * Series-detail response in which every field has a default, so an empty JSON object decodes to a
 * failed, empty result.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SeriesDetailResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "series") val series: SeriesItem? = null,
    @Json(name = "tests") val tests: List<TestItem> = emptyList(),
    @Json(name = "message") val message: String? = null
)
