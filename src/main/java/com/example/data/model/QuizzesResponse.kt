/*
 * Holds one page of quiz results read from JSON, mapping snake_case keys through @Json names;
 * every property has a default, so any key may be absent.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QuizzesResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "page") val page: Int = 1,
    @Json(name = "per_page") val perPage: Int = 20,
    @Json(name = "total") val total: Int = 0,
    @Json(name = "pages") val pages: Int = 1,
    @Json(name = "has_more") val hasMore: Boolean = false,
    @Json(name = "quizzes") val quizzes: List<QuizItem> = emptyList()
)
