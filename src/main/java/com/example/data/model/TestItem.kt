/*
 * Models one test entry decoded from JSON by a Moshi-generated adapter, with absent keys taking
 * the constructor defaults. The getters derive everything else from the raw fields. The price
 * normalises to a string. That price and the access flags decide paid versus free, and that
 * decides the locked state. Names and images come from the first exam, subject or series term.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TestItem(
    @Json(name = "id") val id: Long,
    @Json(name = "title") val title: String,
    @Json(name = "excerpt") val excerpt: String? = null,
    @Json(name = "permalink") val permalink: String? = null,
    @Json(name = "date") val date: String? = null,
    @Json(name = "terms") val terms: TestTerms? = null,
    @Json(name = "test_type") val testType: String? = null,
    @Json(name = "test_type_label") val testTypeLabel: String? = null,
    @Json(name = "test_order") val testOrder: Int = 0,
    @Json(name = "unit_number") val unitNumber: Int = 0,
    @Json(name = "unit_label") val unitLabel: String? = null,
    @Json(name = "access") val access: String = "free",
    @Json(name = "price") val rawPrice: Any? = null,
    @Json(name = "instructions") val instructions: String? = null,
    @Json(name = "duration") val duration: Int = 0,
    @Json(name = "total_questions") val totalQuestions: Int = 0,
    @Json(name = "cover_image") val coverImage: String? = null,
    @Json(name = "image") val image: String? = null,
    @Json(name = "has_access") val hasAccess: Boolean? = null,
    @Json(name = "is_locked") val isLockedField: Boolean? = null,
    @Json(name = "is_paid") val isPaidField: Boolean? = null,
    @Json(name = "attempt_count") val attemptCount: Int = 0,

    // Local field
    val isCached: Boolean = false
) {
    /**
     * Zero, blank or free-like prices become null, so a null price counts as free. A number is
     * truncated to an integer: 199.0 gives "199" and 99.5 gives "99". Strings such as "0.00" or
     * "FREE" give null, while "149" passes through unchanged.
     */
    val price: String?
        get() = when (rawPrice) {
            is Number -> if (rawPrice.toDouble() == 0.0) null else rawPrice.toInt().toString()
            is String -> if (rawPrice.isBlank() || rawPrice == "0" || rawPrice == "0.00" || rawPrice.equals(
                    "free",
                    ignoreCase = true
                )
            ) null else rawPrice

            else -> rawPrice?.toString()
        }

    /**
     * Any one signal marks the test as paid: the explicit flag, access equal to "paid" in any
     * letter case, or a non-null price.
     */
    val isPaid: Boolean
        get() = isPaidField == true || access.equals("paid", ignoreCase = true) || (price != null && !price.equals("free", ignoreCase = true))

    val isFree: Boolean
        get() = !isPaid

    /**
     * A paid test is open when hasAccess is true or isLockedField is explicitly false. A null in
     * both fields leaves it locked.
     */
    val userHasAccess: Boolean
        get() = isFree || hasAccess == true || isLockedField == false

    val isLocked: Boolean
        get() = !userHasAccess

    /**
     * Uses the first non-blank candidate in this order: cover, image, then the exam, subject and
     * series term images.
     */
    val displayImage: String?
        get() = coverImage?.takeIf { it.isNotBlank() }
            ?: image?.takeIf { it.isNotBlank() }
            ?: terms?.exam?.firstOrNull()?.termImg?.takeIf { it.isNotBlank() }
            ?: terms?.subject?.firstOrNull()?.termImg?.takeIf { it.isNotBlank() }
            ?: terms?.testSeries?.firstOrNull()?.termImg?.takeIf { it.isNotBlank() }

    val examName: String?
        get() = terms?.exam?.firstOrNull()?.name

    val examImage: String?
        get() = terms?.exam?.firstOrNull()?.termImg

    val subjectName: String?
        get() = terms?.subject?.firstOrNull()?.name

    val subjectImage: String?
        get() = terms?.subject?.firstOrNull()?.termImg

    val seriesName: String?
        get() = terms?.testSeries?.firstOrNull()?.name

    val seriesImage: String?
        get() = terms?.testSeries?.firstOrNull()?.termImg

    /**
     * The testType check is case-sensitive, while the label match ignores case.
     */
    val isQuiz: Boolean
        get() = testType == "practice" || testType == "quiz" || testTypeLabel?.contains("Quiz", ignoreCase = true) == true

    val type: String
        get() = if (isQuiz) "Quiz" else "Mock Test"
}
