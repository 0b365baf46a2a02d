/*
 * Describes a taxonomy term read from JSON. id, name and slug must be present, while count,
 * term_img and description default to null when absent.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TaxonomyTerm(
    @Json(name = "id") val id: Int,
    @Json(name = "name") val name: String,
    @Json(name = "slug") val slug: String,
    @Json(name = "count") val count: Int? = null,
    @Json(name = "term_img") val termImg: String? = null,
    @Json(name = "description") val description: String? = null
)
