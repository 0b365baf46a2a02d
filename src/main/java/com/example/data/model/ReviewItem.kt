/*
 * Review record read from snake_case JSON keys; missing keys default to zero ids, item type
 * "test", rating 5, and null for the text fields.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReviewItem(
    @Json(name = "id") val id: Long = 0,
    @Json(name = "item_type") val itemType: String = "test",
    @Json(name = "item_id") val itemId: Long = 0,
    @Json(name = "user_name") val userName: String? = null,
    @Json(name = "rating") val rating: Int = 5,
    @Json(name = "review_text") val reviewText: String? = null,
    @Json(name = "created_at") val createdAt: String? = null
)
