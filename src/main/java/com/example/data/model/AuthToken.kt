package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Nested auth block of an [AuthResponse].
 * JSON shape: { "access_token": "...", "token_type": "Bearer", "expires_in": 2592000 }
 */
@JsonClass(generateAdapter = true)
data class AuthToken(
    @Json(name = "access_token") val accessToken: String,
    @Json(name = "token_type") val tokenType: String = "Bearer",
    @Json(name = "expires_in") val expiresIn: Long = 2_592_000L
)
