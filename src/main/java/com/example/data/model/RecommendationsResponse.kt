/*
 * Models a recommendations reply whose fields fall back to false, empty lists or null when absent,
 * with getters that merge pairs of keys carrying the same data.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecommendationsResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "has_preferences") val hasPreferences: Boolean = false,
    @Json(name = "preferences_set") val preferencesSet: Boolean = false,
    @Json(name = "recommended_tests") val recommendedTests: List<TestItem> = emptyList(),
    @Json(name = "recommendations") val recommendations: List<TestItem> = emptyList(),
    @Json(name = "recent_attempts") val recentAttempts: List<TestItem> = emptyList(),
    @Json(name = "recent_tests") val recentTests: List<TestItem> = emptyList(),
    @Json(name = "message") val message: String? = null
) {
    /**
     * True if either flag is set or either recommendation list has items, so two false flags with
     * one item in recommendations still give true.
     */
    val arePreferencesConfigured: Boolean get() = hasPreferences || preferencesSet || recommendedTests.isNotEmpty() || recommendations.isNotEmpty()
    /**
     * Uses recommendations only when recommendedTests is empty, so the result can still be an
     * empty list.
     */
    val allRecommended: List<TestItem> get() = if (recommendedTests.isNotEmpty()) recommendedTests else recommendations
    val allRecent: List<TestItem> get() = if (recentAttempts.isNotEmpty()) recentAttempts else recentTests
}
