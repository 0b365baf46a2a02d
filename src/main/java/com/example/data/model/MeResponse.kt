/*
 * Models the JSON reply: a success flag plus an optional student and message, each defaulting when
 * absent.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MeResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "student") val student: Student? = null,
    @Json(name = "message") val message: String? = null
)
