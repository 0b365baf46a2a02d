package com.example.data.repository

import com.example.data.model.LeaderboardResponse
import com.example.data.remote.SoloTutesApiService

/**
 * Ranked students of one test (or the overall ranking when testId is null).
 */
class LeaderboardRepository(
    private val apiService: SoloTutesApiService
) {
    suspend fun getLeaderboard(testId: Long?, limit: Int): Resource<LeaderboardResponse> {
        return try {
            val response = apiService.getLeaderboard(testId, limit)
            if (response.isSuccessful && response.body() != null) {
                Resource.Success(response.body()!!)
            } else {
                Resource.Error(response.body()?.message ?: "Could not load leaderboard (${response.code()}).")
            }
        } catch (e: Exception) {
            Resource.Error("Network error: ${e.localizedMessage ?: "Unable to load leaderboard."}")
        }
    }
}
