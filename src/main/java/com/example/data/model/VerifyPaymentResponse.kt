/*
 * Holds the result of a payment verification call; every field has a default, so absent JSON keys
 * still parse.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VerifyPaymentResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "verified") val verified: Boolean = false,
    @Json(name = "purchase_id") val purchaseId: Long? = null,
    @Json(name = "message") val message: String? = null
)
