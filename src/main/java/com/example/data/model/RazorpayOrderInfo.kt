/*
 * Holds an order's id, amount and currency read from JSON; id and amount are required, and
 * currency defaults to INR.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RazorpayOrderInfo(
    @Json(name = "id") val id: String,
    @Json(name = "amount") val amount: Long,
    @Json(name = "currency") val currency: String = "INR"
)
