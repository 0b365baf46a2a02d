/*
 * Models a profile reply whose success flag, student and message all default when missing, with a
 * Moshi adapter generated for it.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProfileResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "student") val student: Student? = null,
    @Json(name = "message") val message: String? = null
)
