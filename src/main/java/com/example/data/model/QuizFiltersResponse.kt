package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// --- Filter options ---

@JsonClass(generateAdapter = true)
data class QuizFiltersResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "levels")  val levels: List<TaxonomyTerm> = emptyList(),
    @Json(name = "subjects") val subjects: List<TaxonomyTerm> = emptyList(),
)
