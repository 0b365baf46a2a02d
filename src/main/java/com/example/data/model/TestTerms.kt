/*
 * Holds three TaxonomyTerm lists read from the exam, subject and test_series keys, each empty when
 * its key is absent.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TestTerms(
    @Json(name = "exam") val exam: List<TaxonomyTerm> = emptyList(),
    @Json(name = "subject") val subject: List<TaxonomyTerm> = emptyList(),
    @Json(name = "test_series") val testSeries: List<TaxonomyTerm> = emptyList()
)
