package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Token may arrive nested under auth or flat as access_token or token. resolvedToken prefers auth,
 * then access_token, then token.
 */
@JsonClass(generateAdapter = true)
data class AuthResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "student") val student: Student? = null,
    // Nested object returned by the backend: { access_token, token_type, expires_in }
    @Json(name = "auth") val auth: AuthToken? = null,
    @Json(name = "access_token") val accessToken: String? = null,
    @Json(name = "token") val token: String? = null,
    @Json(name = "message") val message: String? = null
) {
    /** Returns the access token regardless of whether it came nested or flat. */
    val resolvedToken: String?
        get() = auth?.accessToken ?: accessToken ?: token
}
