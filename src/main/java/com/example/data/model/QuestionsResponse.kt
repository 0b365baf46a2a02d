package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Response carrying the questions of a test attempt.
 *
 * The `success` flag may arrive as a Bool, a number or a string, and the
 * session id as `session_id` or `attempt_id`, either as a number or a string,
 * so both are kept raw and decoded leniently.
 */
@JsonClass(generateAdapter = true)
data class QuestionsResponse(
    @Json(name = "success") val rawSuccess: Any? = null,
    @Json(name = "session_id") val rawSessionId: Any? = null,
    @Json(name = "attempt_id") val rawAttemptId: Any? = null,
    @Json(name = "test_id") val testId: Long = 0L,
    @Json(name = "message") val message: String? = null,
    @Json(name = "sections") val sections: List<TestSection> = emptyList(),
    @Json(name = "questions") val questions: List<AttemptQuestion> = emptyList()
) {

    /** Best-effort boolean parse of the `success` field. */
    val success: Boolean
        get() = when (val raw = rawSuccess) {
            // Absent success counts as success when questions exist or the session id is non-zero;
            // sessionId never reads success, so this cannot recurse.
            null -> questions.isNotEmpty() || sessionId != 0L
            is Boolean -> raw
            is String -> raw.equals("true", ignoreCase = true) || raw.equals("success", ignoreCase = true)
            is Number -> raw.toInt() == 1
            else -> false
        }

    /** Best-effort long parse of session_id (or attempt_id). */
    val sessionId: Long
        get() {
            // A non-null session_id wins even if it fails to parse; attempt_id is used only when
            // session_id is null.
            val raw = rawSessionId ?: rawAttemptId ?: return 0L
            return when (raw) {
                is Number -> raw.toLong()
                is String -> raw.toLongOrNull() ?: 0L
                else -> 0L
            }
        }
}
