/*
 * Holds a series-list reply: success false and series empty when absent, message optional.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SeriesListResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "series") val series: List<SeriesItem> = emptyList(),
    @Json(name = "message") val message: String? = null
)
