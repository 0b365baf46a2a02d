/*
 * Request body naming one test under three keys; id and quizId copy testId unless given, and both
 * pro flags default to null.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StartAttemptRequest(
    @Json(name = "test_id") val testId: Long = 0,
    @Json(name = "id") val id: Long = testId,
    @Json(name = "quiz_id") val quizId: Long = testId,
    @Json(name = "has_pro_pass") val hasProPass: Boolean? = null,
    @Json(name = "is_pro") val isPro: Boolean? = null
)
