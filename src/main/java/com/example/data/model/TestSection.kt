/*
 * A Moshi model of a named section with an index and integer start and end, all required.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TestSection(
    @Json(name = "section_index") val sectionIndex: Int,
    @Json(name = "name") val name: String,
    @Json(name = "start") val start: Int,
    @Json(name = "end") val end: Int
)
