/*
 * Adds an Accept header, the app key and, when a non-blank token is stored, a bearer Authorization
 * header to every request. It also collapses a doubled /solotutes/v1 path prefix. On a 401 it
 * clears the token and runs the optional callback only for the /me and logout paths.
 */
package com.example.data.remote

import com.example.data.local.SecurePreferences
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(
    private val securePreferences: SecurePreferences,
    private val onUnauthorized: (() -> Unit)? = null
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val builder = originalRequest.newBuilder()
            .header("Accept", "application/json")
            .header("X-SoloTutes-App-Key", "YOUR_APP_KEY")

        // Collapse a duplicated API path prefix
        val originalUrl = originalRequest.url
        if (originalUrl.encodedPath.contains("/solotutes/v1/solotutes/v1/")) {
            val fixedPath = originalUrl.encodedPath.replace("/solotutes/v1/solotutes/v1/", "/solotutes/v1/")
            builder.url(originalUrl.newBuilder().encodedPath(fixedPath).build())
        }

        val token = securePreferences.getAuthToken()
        if (!token.isNullOrBlank()) {
            builder.header("Authorization", "Bearer $token")
        }

        val response = chain.proceed(builder.build())

        if (response.code == 401) {
            // The path checked is the original one; for example, a 401 from .../auth/logout clears
            // the token, while a 401 from any other path is returned untouched.
            val path = originalRequest.url.encodedPath
            // Only session endpoints clear the stored token on 401
            if (path.endsWith("/me") || path.contains("/auth/logout")) {
                securePreferences.clearAuthToken()
                onUnauthorized?.invoke()
            }
        }
        return response
    }
}
