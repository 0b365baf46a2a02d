/*
 * Holds the outcome of a review submission as read by Moshi; every property has a default, and
 * averageRating and reviewCount may be null.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubmitReviewResponse(
    @Json(name = "success")
    val success: Boolean = true,

    @Json(name = "message")
    val message: String = "Review submitted successfully",

    @Json(name = "average_rating")
    val averageRating: Double? = null,

    @Json(name = "review_count")
    val reviewCount: Int? = null
)
