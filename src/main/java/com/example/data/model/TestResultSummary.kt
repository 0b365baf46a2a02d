/*
 * Holds one decoded result record whose ids and titles may arrive under test, quiz or attempt
 * keys, and derives a single session id, assessment id, title and quiz flag by falling back across
 * them.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi generates the adapter, and the defaults let records with absent keys still decode.
 */
@JsonClass(generateAdapter = true)
data class TestResultSummary(
    @Json(name = "result_id") val resultId: Long = 0,
    @Json(name = "session_id") val rawSessionId: Long? = null,
    @Json(name = "attempt_id") val rawAttemptId: Long? = null,
    @Json(name = "student_id") val studentId: Long = 0,
    @Json(name = "test_id") val testId: Long = 0,
    @Json(name = "quiz_id") val rawQuizId: Long? = null,
    @Json(name = "test_title") val testTitle: String = "",
    @Json(name = "quiz_title") val rawQuizTitle: String = "",
    @Json(name = "title") val rawTitle: String = "",
    @Json(name = "type") val type: String? = null,
    @Json(name = "assessment_type") val assessmentType: String? = null,
    @Json(name = "marks") val marks: String = "0.00",
    @Json(name = "total_questions") val totalQuestions: Int = 0,
    @Json(name = "correct") val correct: Int? = null,
    @Json(name = "incorrect") val incorrect: Int? = null,
    @Json(name = "unanswered") val unanswered: Int? = null,
    @Json(name = "rank") val rank: Int? = null,
    @Json(name = "percentile") val percentile: String? = null,
    @Json(name = "created_at") val createdAt: String = ""
) {
    /**
     * Prefers session_id, then attempt_id, else 0, so a null session with attempt 42 gives 42.
     */
    val sessionId: Long
        get() = rawSessionId ?: rawAttemptId ?: 0

    /**
     * A testId of zero or below counts as missing, so testId 0 with quiz_id 7 gives 7.
     */
    val effectiveAssessmentId: Long
        get() = if (testId > 0) testId else rawQuizId ?: 0

    /**
     * Blank or whitespace-only titles are skipped in order; if all three are blank, the id label
     * such as "Assessment #7" is used.
     */
    val effectiveTitle: String
        get() = testTitle.ifBlank {
            rawQuizTitle.ifBlank {
                rawTitle.ifBlank {
                    "Assessment #${effectiveAssessmentId}"
                }
            }
        }

    /**
     * Title checks are substring matches, so "Quizzes" also counts, while quiz_title itself is
     * never checked.
     */
    val isQuiz: Boolean
        get() = rawQuizId != null ||
            type.equals("quiz", ignoreCase = true) ||
            assessmentType.equals("quiz", ignoreCase = true) ||
            testTitle.contains("Quiz", ignoreCase = true) ||
            rawTitle.contains("Quiz", ignoreCase = true)
}
