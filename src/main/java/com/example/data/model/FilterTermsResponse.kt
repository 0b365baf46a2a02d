/*
 * Carries a success flag, a taxonomy name and its list of terms, each with a default.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FilterTermsResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "taxonomy") val taxonomy: String = "",
    @Json(name = "terms") val terms: List<TaxonomyTerm> = emptyList()
)
