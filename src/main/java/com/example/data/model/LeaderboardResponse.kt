/*
 * Models a leaderboard reply read with Moshi. Every field has a default, so an absent key becomes
 * false, zero, null or an empty list. Two computed properties choose between paired keys.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LeaderboardResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "test_id") val testId: Long = 0L,
    @Json(name = "test_title") val testTitle: String? = null,
    @Json(name = "total_students") val totalStudents: Int = 0,
    @Json(name = "mode") val mode: String? = null,
    @Json(name = "top_students") val topStudents: List<LeaderboardEntry> = emptyList(),
    @Json(name = "leaderboard") val rawLeaderboard: List<LeaderboardEntry> = emptyList(),
    @Json(name = "my_rank") val myRank: LeaderboardEntry? = null,
    @Json(name = "user_rank") val userRank: LeaderboardEntry? = null,
    @Json(name = "my_rank_in_top20") val myRankInTop20: Boolean = false,
    @Json(name = "tests") val tests: List<TestItem> = emptyList(),
    @Json(name = "message") val message: String? = null
) {
    /**
     * Prefers top_students. An empty top list, whether the key was absent or sent as [], falls
     * back to the leaderboard array.
     */
    val leaderboard: List<LeaderboardEntry> get() = if (topStudents.isNotEmpty()) topStudents else rawLeaderboard
    /**
     * my_rank wins when it is non-null. user_rank is used only when my_rank is absent or null.
     */
    val currentUserRank: LeaderboardEntry? get() = myRank ?: userRank
}
