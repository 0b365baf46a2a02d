/*
 * Holds one revision item decoded from JSON by Moshi and turns its overlapping text fields into
 * display strings. Question, answer and explanation can arrive either as BilingualText objects or
 * as flat _hi/_en strings, so each getter walks a fixed fallback chain and passes the chosen text
 * through cleanOneLinerHtml. Hindi lookups that find nothing call the same method again with "en".
 * Counts and flags are carried through unchanged. Everything is a read-only getter over immutable
 * properties, so call order does not matter.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi's generated adapter decodes through the primary constructor, so any key missing from the
 * JSON takes the default written here, for example tag "High Yield" and viewCount 0.
 */
@JsonClass(generateAdapter = true)
data class OneLinerItem(
    @Json(name = "id") val id: Long,
    @Json(name = "post_type") val postType: String = "one_liner",
    @Json(name = "title") val title: String = "",
    @Json(name = "title_hi") val titleHi: String? = null,
    @Json(name = "title_en") val titleEn: String? = null,
    @Json(name = "content") val content: String? = null,
    @Json(name = "content_html") val contentHtml: String? = null,
    @Json(name = "excerpt") val excerpt: String? = null,
    @Json(name = "permalink") val permalink: String? = null,
    @Json(name = "cover_image") val coverImage: String? = null,
    @Json(name = "date") val date: String? = null,
    @Json(name = "terms") val terms: OneLinerTerms? = null,
    @Json(name = "subject") val subject: String? = null,
    @Json(name = "topic") val topic: String? = null,
    @Json(name = "exam") val exam: String? = null,
    @Json(name = "question") val rawQuestion: BilingualText? = null,
    @Json(name = "question_hi") val questionHi: String? = null,
    @Json(name = "question_en") val questionEn: String? = null,
    @Json(name = "answer") val rawAnswer: BilingualText? = null,
    @Json(name = "answer_hi") val answerHi: String? = null,
    @Json(name = "answer_en") val answerEn: String? = null,
    @Json(name = "explanation") val rawExplanation: BilingualText? = null,
    @Json(name = "explanation_hi") val explanationHi: String? = null,
    @Json(name = "explanation_en") val explanationEn: String? = null,
    @Json(name = "tag") val tag: String = "High Yield",
    @Json(name = "view_count") val viewCount: Int = 0,
    @Json(name = "read") val read: Boolean = false,
    @Json(name = "total_questions") val totalQuestions: Int = 0,
    @Json(name = "progress_percent") val progressPercent: Int = 0,
    @Json(name = "is_bookmarked") val isBookmarked: Boolean = false,
    @Json(name = "is_mastered") val isMastered: Boolean = false,
    @Json(name = "questions") val rawQuestions: List<OneLinerQuestion>? = null
) {
    // Builds an item from plain question, answer and explanation strings
    constructor(
        id: Long,
        subject: String? = null,
        topic: String? = null,
        exam: String? = null,
        question: String? = null,
        answer: String? = null,
        explanation: String? = null,
        tag: String = "High Yield",
        viewCount: Int = 0,
        read: Boolean = false,
        title: String = "",
        postType: String = "one_liner",
        content: String? = null,
        contentHtml: String? = null,
        excerpt: String? = null,
        permalink: String? = null,
        coverImage: String? = null,
        date: String? = null,
        terms: OneLinerTerms? = null,
        isBookmarked: Boolean = false,
        isMastered: Boolean = false,
        totalQuestions: Int = 0,
        progressPercent: Int = 0,
        titleHi: String? = null,
        titleEn: String? = null,
        questionHi: String? = null,
        questionEn: String? = null,
        answerHi: String? = null,
        answerEn: String? = null,
        explanationHi: String? = null,
        explanationEn: String? = null,
        questions: List<OneLinerQuestion>? = null
    ) : this(
        id = id,
        postType = postType,
        title = title,
        titleHi = titleHi,
        titleEn = titleEn,
        content = content,
        contentHtml = contentHtml,
        excerpt = excerpt,
        permalink = permalink,
        coverImage = coverImage,
        date = date,
        terms = terms,
        subject = subject,
        topic = topic,
        exam = exam,
        rawQuestion = question?.let { BilingualText(it) },
        questionHi = questionHi,
        questionEn = questionEn,
        rawAnswer = answer?.let { BilingualText(it) },
        answerHi = answerHi,
        answerEn = answerEn,
        rawExplanation = explanation?.let { BilingualText(it) },
        explanationHi = explanationHi,
        explanationEn = explanationEn,
        tag = tag,
        viewCount = viewCount,
        read = read,
        totalQuestions = totalQuestions,
        progressPercent = progressPercent,
        isBookmarked = isBookmarked,
        isMastered = isMastered,
        rawQuestions = questions
    )

    // These read rawQuestion before questionEn, which is the reverse of the English order in
    // getQuestionForLang, and they do not clean HTML.
    val question: String? get() = rawQuestion?.en ?: questionEn
    val answer: String? get() = rawAnswer?.en ?: answerEn
    val explanation: String? get() = rawExplanation?.en ?: explanationEn
    val questions: List<OneLinerQuestion> get() = rawQuestions ?: emptyList()

    /**
     * Title to show, falling back to the English title and then to a numbered placeholder.
     */
    val displayTitle: String
        get() {
            // The placeholder is returned straight away without cleaning, so an item with id 42
            // and blank title and titleEn shows "Revision Set #42".
            val titleText = if (title.isNotBlank()) title else if (!titleEn.isNullOrBlank()) titleEn else return "Revision Set #$id"
            return cleanOneLinerHtml(titleText)
        }

    /**
     * Names taken from the plain fields, then from the taxonomy terms, then a default.
     */
    val subjectName: String get() = subject?.takeIf { it.isNotBlank() } ?: terms?.subject?.firstOrNull()?.name ?: "General Studies"
    // The fallback reads the subject terms list, the same list subjectName reads, so both can
    // resolve to the same name.
    val topicName: String get() = topic?.takeIf { it.isNotBlank() } ?: terms?.subject?.firstOrNull()?.name ?: "Core Concepts"
    // Only the exam name falls back to the level terms.
    val examName: String get() = exam?.takeIf { it.isNotBlank() } ?: terms?.level?.firstOrNull()?.name ?: "Competitive Exams"

    /**
     * Bilingual selectors; Hindi falls back to English when missing.
     */
    fun getQuestionForLang(lang: String): String {
        // The "hi" match ignores case, and any other code, including an unknown one, goes down the
        // English path.
        return if (lang.equals("hi", ignoreCase = true)) {
            // The elvis chain stops at the first non-null value. A blank questionHi therefore
            // hides rawQuestion.hi and titleHi, and the result falls back to English.
            val hiText = questionHi ?: rawQuestion?.hi ?: titleHi
            if (!hiText.isNullOrBlank()) {
                cleanOneLinerHtml(hiText)
            } else {
                // The recursion always ends, because the English branch never calls back into the
                // Hindi branch.
                getQuestionForLang("en")
            }
        } else {
            // questionEn and rawQuestion.en are accepted even when blank, while titleEn and title
            // are filtered for blanks. An empty questionEn on item 7 therefore yields "Key Concept
            // #7" even if a title exists.
            val enText = questionEn ?: rawQuestion?.en ?: titleEn?.takeIf { it.isNotBlank() } ?: title.takeIf { it.isNotBlank() }
            if (!enText.isNullOrBlank()) {
                cleanOneLinerHtml(enText)
            } else {
                "Key Concept #$id"
            }
        }
    }

    // This follows the same pattern as the question selector, except the Hindi chain has no title
    // fallback.
    fun getAnswerForLang(lang: String): String {
        return if (lang.equals("hi", ignoreCase = true)) {
            val hiText = answerHi ?: rawAnswer?.hi
            if (!hiText.isNullOrBlank()) {
                cleanOneLinerHtml(hiText)
            } else {
                getAnswerForLang("en")
            }
        } else {
            // When neither answer field is set, the post content and then the excerpt stand in as
            // the answer.
            val enText = answerEn ?: rawAnswer?.en ?: content ?: excerpt
            if (!enText.isNullOrBlank()) {
                cleanOneLinerHtml(enText)
            } else {
                "Review this high-yield concept."
            }
        }
    }

    // Unlike the other two selectors, this returns null rather than placeholder text when nothing
    // usable is found.
    fun getExplanationForLang(lang: String): String? {
        return if (lang.equals("hi", ignoreCase = true)) {
            val hiText = explanationHi ?: rawExplanation?.hi
            if (!hiText.isNullOrBlank()) {
                cleanOneLinerHtml(hiText)
            } else {
                getExplanationForLang("en")
            }
        } else {
            // The excerpt is skipped when it equals content, since content may already be showing
            // as the answer through getAnswerForLang.
            val enText = explanationEn ?: rawExplanation?.en ?: excerpt?.takeIf { it.isNotBlank() && it != content }
            // A blank explanationEn or rawExplanation.en is not replaced by the excerpt; it ends
            // the chain and gives null.
            enText?.takeIf { it.isNotBlank() }?.let { cleanOneLinerHtml(it) }
        }
    }

    // These convenience properties are fixed to English whatever language the caller uses.
    val displayQuestion: String get() = getQuestionForLang("en")
    val displayAnswer: String get() = getAnswerForLang("en")
    val displayExplanation: String? get() = getExplanationForLang("en")

    /**
     * Returns true if this item has Hindi translation.
     */
    val hasHindi: Boolean
        get() {
            // Only question, title and answer fields count toward this, so an item whose only
            // Hindi text is in explanationHi reports false.
            return !questionHi.isNullOrBlank() || !rawQuestion?.hi.isNullOrBlank() ||
                   !titleHi.isNullOrBlank() || !answerHi.isNullOrBlank() || !rawAnswer?.hi.isNullOrBlank()
        }
}
