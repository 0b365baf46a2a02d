/*
 * Top-level purchases payload whose properties default to false and an empty list when absent.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PurchasesResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "purchases") val purchases: List<PurchaseItem> = emptyList()
)
