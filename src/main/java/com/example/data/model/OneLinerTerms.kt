/*
 * Holds subject and level TaxonomyTerm lists, each of which defaults to empty when its key is
 * absent.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OneLinerTerms(
    @Json(name = "subject") val subject: List<TaxonomyTerm> = emptyList(),
    @Json(name = "level") val level: List<TaxonomyTerm> = emptyList()
)
