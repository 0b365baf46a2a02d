/*
 * Holds the parsed reviews payload; every property has a default, so the generated adapter can
 * build it when keys are absent, with success defaulting to true.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReviewsResponse(
    @Json(name = "success") val success: Boolean = true,
    @Json(name = "average_rating") val averageRating: Double = 0.0,
    @Json(name = "review_count") val reviewCount: Int = 0,
    @Json(name = "reviews") val reviews: List<ReviewItem> = emptyList(),
    @Json(name = "message") val message: String? = null
)
