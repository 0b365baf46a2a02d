package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Request body marking a one-liner question as read.
 */
@JsonClass(generateAdapter = true)
data class OneLinerReadRequest(
    @Json(name = "read") val read: Boolean = true
)
