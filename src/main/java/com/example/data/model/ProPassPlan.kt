/*
 * Describes a purchasable plan read from JSON: id, name and benefits fall back to fixed defaults,
 * and price to null, when absent.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProPassPlan(
    @Json(name = "id") val id: String = "solotutes_pro_pass",
    @Json(name = "name") val name: String = "Example Pro Pass",
    @Json(name = "price") val price: Double? = null,
    @Json(name = "benefits") val benefits: List<String> = emptyList()
)
