/*
 * Paged list of TestItem results, where each property falls back to its default when JSON leaves
 * the key out.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TestsResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "page") val page: Int = 1,
    @Json(name = "per_page") val perPage: Int = 20,
    @Json(name = "total") val total: Int = 0,
    @Json(name = "pages") val pages: Int = 1,
    @Json(name = "tests") val tests: List<TestItem> = emptyList()
)
