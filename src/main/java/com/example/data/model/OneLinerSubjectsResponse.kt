/*
 * Pairs a success flag with a TaxonomyTerm subject list; absent keys default to false and empty.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OneLinerSubjectsResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "subjects") val subjects: List<TaxonomyTerm> = emptyList()
)
