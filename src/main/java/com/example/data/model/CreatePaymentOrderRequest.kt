/*
 * Request body for creating a payment order: item_type defaults to "test", while item_id must be
 * given.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreatePaymentOrderRequest(
    @Json(name = "item_type") val itemType: String = "test",
    @Json(name = "item_id") val itemId: Long
)
