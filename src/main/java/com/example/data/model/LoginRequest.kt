/*
 * Holds a roll number and password under the JSON keys roll_no and password. Neither field has a
 * default, so both must be given.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginRequest(
    @Json(name = "roll_no") val rollNo: String,
    @Json(name = "password") val password: String
)
