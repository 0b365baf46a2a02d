/*
 * Models a one-liner question read from JSON by a Moshi-generated adapter, where each text can
 * arrive as flat per-language strings or as nested bilingual objects. The three get...ForLang
 * methods pick a text by trying flat fields before nested ones, pass it through cleanOneLinerHtml,
 * and fall back from Hindi to English when the Hindi text is blank. The English-only and display
 * properties are recomputed on each access by calling those methods with "en".
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Represents a one-liner style question.
 * [rawTitle]          = Fallback for the question text (bilingual object)
 * [rawExplanation]    = The explanation               (bilingual object)
 */
@JsonClass(generateAdapter = true)
data class OneLinerQuestion(
    @Json(name = "id") val id: Long,
    @Json(name = "question_id") val rawQuestionId: Long? = null,
    @Json(name = "post_id") val postId: Long? = null,
    @Json(name = "qno") val qno: Int = 0,
    // Bilingual fields
    @Json(name = "question") val rawQuestion: BilingualText? = null,
    @Json(name = "title") val rawTitle: BilingualText? = null,
    @Json(name = "title_hi") val titleHi: String? = null,
    @Json(name = "title_en") val titleEn: String? = null,
    @Json(name = "question_hi") val questionHi: String? = null,
    @Json(name = "question_en") val questionEn: String? = null,
    @Json(name = "answer") val rawAnswer: BilingualText? = null,
    @Json(name = "answer_hi") val answerHi: String? = null,
    @Json(name = "answer_en") val answerEn: String? = null,
    @Json(name = "explanation") val rawExplanation: BilingualText? = null,
    @Json(name = "explanation_hi") val explanationHi: String? = null,
    @Json(name = "explanation_en") val explanationEn: String? = null,
    // Subject & topic
    @Json(name = "subject") val subject: String? = null,
    @Json(name = "topic") val topic: String? = null,
    // Engagement
    @Json(name = "read") val read: Boolean = false,
    @Json(name = "is_mastered") val isMastered: Boolean = false,
    @Json(name = "is_bookmarked") val isBookmarked: Boolean = false,
    @Json(name = "view_count") val viewCount: Int = 0
) {
    /**
     * Falls back to the row id when question_id is absent, so id 7 with no question_id gives 7.
     */
    val questionId get() = rawQuestionId ?: id

    // English-only convenience properties
    val question:    String get() = getQuestionForLang("en")
    val answer:      String get() = getAnswerForLang("en")
    val explanation: String? get() = getExplanationForLang("en")

    /**
     * Any lang other than "hi", compared case-insensitively, takes the English branch, so "HI"
     * gives Hindi but "fr" gives English.
     */
    fun getQuestionForLang(lang: String): String {
        return if (lang.equals("hi", ignoreCase = true)) {
            // The elvis chain stops at the first non-null source, so a blank but non-null
            // questionHi ends the search and the call falls through to English.
            val text = questionHi ?: rawQuestion?.hi ?: titleHi ?: rawTitle?.hi
            // This recursion always ends after one step, because the English branch never
            // recurses.
            if (!text.isNullOrBlank()) cleanOneLinerHtml(text) else getQuestionForLang("en")
        } else {
            val text = questionEn ?: rawQuestion?.en ?: titleEn ?: rawTitle?.en
            // With no English text in any source, a question with id 42 reads "Key Concept
            // Question #42".
            if (!text.isNullOrBlank()) cleanOneLinerHtml(text) else "Key Concept Question #${id}"
        }
    }

    fun getAnswerForLang(lang: String): String {
        return if (lang.equals("hi", ignoreCase = true)) {
            val text = answerHi ?: rawAnswer?.hi
            if (!text.isNullOrBlank()) cleanOneLinerHtml(text) else getAnswerForLang("en")
        } else {
            val text = answerEn ?: rawAnswer?.en
            // Unlike the question, a missing answer becomes an empty string rather than a
            // placeholder.
            if (!text.isNullOrBlank()) cleanOneLinerHtml(text) else ""
        }
    }

    fun getExplanationForLang(lang: String): String? {
        return if (lang.equals("hi", ignoreCase = true)) {
            val text = explanationHi ?: rawExplanation?.hi
            // A Hindi request with neither Hindi nor English explanation text returns null through
            // this fallback.
            if (!text.isNullOrBlank()) cleanOneLinerHtml(text) else getExplanationForLang("en")
        } else {
            val text = explanationEn ?: rawExplanation?.en
            // Returns null rather than an empty string, so callers can tell a missing explanation
            // from a present one.
            if (!text.isNullOrBlank()) cleanOneLinerHtml(text) else null
        }
    }

    /** Returns the display question in English prioritizing valid text. */
    val displayQuestion: String
        get() = getQuestionForLang("en")

    /** Returns the display answer in English prioritizing valid text. */
    val displayAnswer: String
        get() = getAnswerForLang("en")

    /** Returns the display explanation. Null if no real explanation exists. */
    val displayExplanation: String?
        get() = getExplanationForLang("en")

    /** True if Hindi question, title or answer text is available */
    val hasHindi: Boolean
        get() = !questionHi.isNullOrBlank() || !rawQuestion?.hi.isNullOrBlank() ||
                !titleHi.isNullOrBlank()    || !rawTitle?.hi.isNullOrBlank()    ||
                !answerHi.isNullOrBlank()   || !rawAnswer?.hi.isNullOrBlank()
}
