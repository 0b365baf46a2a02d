/*
 * Holds a Moshi-decoded parent post of one-liner questions, whose computed properties supply
 * display fallbacks for its ID, title, subject and topic labels, and a non-null question list.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * generateAdapter has Moshi codegen build the JSON adapter instead of using reflection.
 */
@JsonClass(generateAdapter = true)
data class OneLinerPost(
    @Json(name = "id") val id: Long,
    @Json(name = "post_id") val rawPostId: Long? = null,
    @Json(name = "title") val title: String = "",
    @Json(name = "title_hi") val titleHi: String? = null,
    @Json(name = "title_en") val titleEn: String? = null,
    @Json(name = "name") val name: String? = null,
    @Json(name = "subject") val subject: String? = null,
    @Json(name = "topic") val topic: String? = null,
    @Json(name = "exam") val exam: String? = null,
    @Json(name = "view_count") val viewCount: Int = 0,
    @Json(name = "read") val read: Boolean = false,
    @Json(name = "total_questions") val totalQuestions: Int = 0,
    @Json(name = "progress_percent") val progressPercent: Int = 0,
    @Json(name = "questions") val rawQuestions: List<OneLinerQuestion>? = null
) {
    /**
     * post_id is preferred when present; otherwise the row id serves as the post ID.
     */
    val postId: Long get() = rawPostId ?: id

    /**
     * Blank titles fall through to name, then to a numbered placeholder: id 7 with blank title and
     * name gives "Revision Set #7".
     */
    val displayTitle: String
        get() = when {
            title.isNotBlank() -> cleanOneLinerHtml(title)
            name?.isNotBlank() == true -> cleanOneLinerHtml(name)
            else -> "Revision Set #$id"
        }

    /**
     * Null and blank subjects both get the default label.
     */
    val subjectName: String get() = subject?.takeIf { it.isNotBlank() } ?: "General Studies"
    val topicName: String get() = topic?.takeIf { it.isNotBlank() } ?: "Core Concepts"
    val questions: List<OneLinerQuestion> get() = rawQuestions.orEmpty()
}
