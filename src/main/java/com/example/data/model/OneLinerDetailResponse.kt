package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Server wraps the item in "one_liner" or "item".
 */
@JsonClass(generateAdapter = true)
data class OneLinerDetailResponse(
    @Json(name = "success")           val success         : Boolean            = false,
    @Json(name = "id")                val id              : Long?              = null,
    @Json(name = "title")             val title           : String?            = null,
    @Json(name = "title_hi")          val titleHi         : String?            = null,
    @Json(name = "title_en")          val titleEn         : String?            = null,
    @Json(name = "subject")           val subject         : String?            = null,
    // The item may arrive under "one_liner" or under "item"
    @Json(name = "one_liner")         val rawOneLiner     : OneLinerItem?      = null,
    @Json(name = "item")              val rawItem         : OneLinerItem?      = null,
    @Json(name = "questions")         val rawQuestions    : List<OneLinerQuestion>? = null,
    @Json(name = "view_count")        val viewCount       : Int                = 0,
    @Json(name = "read")              val read            : Boolean            = false,
    @Json(name = "total_questions")   val totalQuestions  : Int                = 0,
    @Json(name = "progress_percent")  val progressPercent : Int                = 0,
    @Json(name = "message")           val message         : String?            = null,
) {
    /**
     * "one_liner" wins when both wrappers are present. The result is null only when neither key
     * held an object.
     */
    val oneLiner: OneLinerItem?             get() = rawOneLiner ?: rawItem
    /**
     * A top-level "questions" list wins, then the list inside oneLiner, whichever wrapper held
     * it. An empty list stands in when neither exists.
     */
    val questions: List<OneLinerQuestion>   get() = rawQuestions ?: oneLiner?.questions ?: emptyList()
}
