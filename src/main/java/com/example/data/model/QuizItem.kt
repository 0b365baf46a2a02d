package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QuizItem(
    @Json(name = "id") val id: Long,
    @Json(name = "post_type") val postType: String = "quiz",
    @Json(name = "title") val title: String = "",
    @Json(name = "excerpt") val excerpt: String? = null,
    @Json(name = "permalink") val permalink: String? = null,
    @Json(name = "cover_image") val coverImage: String? = null,
    @Json(name = "date") val date: String? = null,
    @Json(name = "terms") val terms: QuizTerms? = null,
    /** Raw duration field from API (see [formattedDuration] for how its units are read). */
    @Json(name = "duration") val duration: Int = 0,
    /** Duration in seconds from API (may be 0 or missing). */
    @Json(name = "duration_seconds") val durationSeconds: Int = 0,
    @Json(name = "total_questions") val totalQuestions: Int = 0,
    @Json(name = "attempted") val attempted: Boolean = false,
    @Json(name = "completed") val completed: Boolean = false,
    @Json(name = "result_id") val resultId: Long = 0L,
    @Json(name = "result_session_id") val resultSessionId: Long = 0L,
    @Json(name = "access") val access: String = "free",
    @Json(name = "is_paid") val isPaid: Boolean = false,
    @Json(name = "has_access") val hasAccess: Boolean = true,
    @Json(name = "attempt_count") val attemptCount: Int = 0,
) {
    /**
     * Formatted duration for display.
     *
     * Strategy:
     *   - Prefer `duration_seconds` when present.
     *   - If `duration` is small (≤ 60), treat it as minutes → multiply ×60 for seconds.
     *   - Otherwise treat `duration` directly as seconds.
     *   - Falls back to "10 min" when no positive duration is known.
     */
    val formattedDuration: String
        get() {
            // For example, duration 45 with no seconds field gives 2700 s, shown as "45 min".
            // Duration 90 gives "1m 30s". Duration 60 is read as minutes, giving "60 min".
            val sec = when {
                durationSeconds > 0 -> durationSeconds
                // A non-positive durationSeconds falls through to here, so a zero or negative
                // duration ends up non-positive.
                duration <= 60      -> duration * 60   // likely minutes
                else                -> duration        // likely seconds
            }
            // This fallback also covers a negative duration.
            if (sec <= 0) return "10 min"
            val mins = sec / 60
            val remSec = sec % 60
            return when {
                mins > 0 && remSec > 0 -> "${mins}m ${remSec}s"
                mins > 0              -> "$mins min"
                else                  -> "$sec sec"
            }
        }
}
