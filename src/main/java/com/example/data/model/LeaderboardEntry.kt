/*
 * Holds one leaderboard row read from JSON; percentile and accuracy are stored raw and converted
 * by two computed properties each time they are read.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Locale

// ---------------------------------------------------------------------------
// Leaderboard
// marks, percentile and accuracy arrive with loosely typed values, so they are
// kept as Any? and converted by the accessors below.
// ---------------------------------------------------------------------------
@JsonClass(generateAdapter = true)
data class LeaderboardEntry(
    @Json(name = "student_id")
    val studentId: Long,

    val name: String = "",

    val marks: Any? = null,

    val rank: Int? = null,

    @Json(name = "percentile")
    val rawPercentile: Any? = null,

    @Json(name = "accuracy")
    val rawAccuracy: Any? = null,

    @Json(name = "tests_attempted")
    val testsAttempted: Int? = null,

    @Json(name = "created_at")
    val createdAt: String = "",

    val isCurrentUser: Boolean = false
) {
    /**
     * Numbers are formatted with one decimal under Locale.US, so the separator is always a dot
     * (87.456 becomes "87.5"). Any other non-null value, such as the string "92", passes through
     * toString().
     */
    val percentile: String?
        get() = when (val raw = rawPercentile) {
            null -> null
            is Number -> String.format(Locale.US, "%.1f", raw.toDouble())
            else -> raw.toString()
        }

    /**
     * Numbers widen to Double and strings are parsed ("78.5" gives 78.5, "n/a" gives null). Other
     * types, such as booleans, give null.
     */
    val accuracy: Double?
        get() = when (val raw = rawAccuracy) {
            null -> null
            is Number -> raw.toDouble()
            is String -> raw.toDoubleOrNull()
            else -> null
        }
}
