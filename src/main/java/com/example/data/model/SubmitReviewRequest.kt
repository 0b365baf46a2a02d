/*
 * Holds a rating and review text for an item under snake_case JSON keys; item_type defaults to
 * "test".
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubmitReviewRequest(
    @Json(name = "item_type")
    val itemType: String = "test",

    @Json(name = "item_id")
    val itemId: Long,

    @Json(name = "rating")
    val rating: Int,

    @Json(name = "review_text")
    val reviewText: String
)
