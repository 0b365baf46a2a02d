/*
 * Holds a success flag, a view count and an optional message, each falling back to a default when
 * the JSON omits it.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OneLinerActionResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "view_count") val viewCount: Int = 0,
    @Json(name = "message") val message: String? = null,
)
