/*
 * Reply to a payment order creation; every property has a default, so any missing key falls back
 * to false, null, an empty string or zero.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreatePaymentOrderResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "order") val order: RazorpayOrderInfo? = null,
    @Json(name = "key_id") val keyId: String = "",
    @Json(name = "purchase_id") val purchaseId: Long = 0,
    @Json(name = "message") val message: String? = null
)
