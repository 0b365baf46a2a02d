/*
 * Holds the server's reply to starting an attempt, keeping loosely typed raw JSON values and
 * deriving typed views from them. The success flag falls back on the derived session id, which
 * tries three keys in turn. The duration walks several sources down to a fixed default.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StartAttemptResponse(
    @Json(name = "success") val rawSuccess: Any? = null,
    @Json(name = "session_id") val rawSessionId: Any? = null,
    @Json(name = "attempt_id") val rawAttemptId: Any? = null,
    @Json(name = "id") val rawId: Any? = null,
    @Json(name = "resumed") val resumed: Boolean = false,
    @Json(name = "test") val test: TestItem? = null,
    @Json(name = "quiz") val quiz: QuizItem? = null,
    @Json(name = "duration_seconds") val rawDurationSeconds: Long? = null,
    @Json(name = "time_remaining_seconds") val rawTimeRemainingSeconds: Long? = null,
    @Json(name = "message") val message: String? = null
) {
    /**
     * A Boolean, the strings "true" or "success" in any case, or a number whose integer part is 1
     * all count as success, so 1.9 also passes because toInt truncates.
     */
    val success: Boolean
        get() = when (rawSuccess) {
            // With no success key, or a null one, the reply counts as successful when an id key
            // yields a nonzero number.
            null -> sessionId != null && sessionId != 0L
            is Boolean -> rawSuccess
            is String -> rawSuccess.equals("true", ignoreCase = true) || 
                         rawSuccess.equals("success", ignoreCase = true)
            is Number -> rawSuccess.toInt() == 1
            else -> false
        }

    val sessionId: Long?
        get() {
            // Only a null or missing key falls through to the next, so a session_id of "abc"
            // yields null even when id holds 5.
            val raw = rawSessionId ?: rawAttemptId ?: rawId ?: return null
            return when (raw) {
                is Number -> raw.toLong()
                is String -> raw.toLongOrNull()
                else -> null
            }
        }

    /**
     * The first positive value in this order wins, and with none the duration is 2700 seconds.
     * The time remaining comes first, so a resumed attempt keeps only what is left.
     */
    val durationSeconds: Long
        get() = rawTimeRemainingSeconds?.takeIf { it > 0 }
            ?: rawDurationSeconds?.takeIf { it > 0 }
            ?: quiz?.durationSeconds?.takeIf { it > 0 }?.toLong()
            ?: test?.duration?.takeIf { it > 0 }?.let { 
                // Values under 60 are read as minutes: a test duration of 45 becomes 2700 seconds,
                // while 90 stays 90 seconds.
                if (it < 60) it * 60L else it.toLong() 
            }
            ?: quiz?.duration?.takeIf { it > 0 }?.let { 
                // This uses the same minutes rule and is reached only when the test gives no
                // positive duration.
                if (it < 60) it * 60L else it.toLong() 
            }
            ?: 2700L
}
