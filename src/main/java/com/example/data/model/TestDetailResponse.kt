package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Holds a test-detail reply, where success defaults to false and test and message default to null
 * when absent.
 */
@JsonClass(generateAdapter = true)
data class TestDetailResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "test") val test: TestItem? = null,
    @Json(name = "message") val message: String? = null
)
