/*
 * Holds the JSON body keyed question_id, item_type, lang and overview_text; Moshi generates its
 * adapter, and only question_id has no default.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AiOverviewCacheRequest(
    @Json(name = "question_id") val questionId: Long,
    @Json(name = "item_type") val itemType: String = "quiz_question",
    @Json(name = "lang") val lang: String = "en",
    @Json(name = "overview_text") val overviewText: String? = null
)
