/*
 * Holds the leaderboard screen as one immutable snapshot: loading and error state, top rankings
 * plus the current user's entry, and attempted tests with the selected one.
 */
package com.example.ui.screens.leaderboard

import com.example.data.model.LeaderboardEntry
import com.example.data.model.TestResultSummary

/**
 * Defaults give an idle screen with no rankings, no tests and nothing selected.
 */
data class LeaderboardUiState(
    val isLoading: Boolean = false,
    val topRankings: List<LeaderboardEntry> = emptyList(),
    val currentUserRank: LeaderboardEntry? = null,
    val isCurrentUserInTop20: Boolean = false,
    val attemptedTests: List<AttemptedTestOption> = emptyList(),
    val selectedTestId: Long? = null,
    val selectedTestTitle: String = "",
    val errorMessage: String? = null,
    val hasNoAttemptedTests: Boolean = false,
    val personalResultSummary: TestResultSummary? = null,
    val isQuizMode: Boolean = false,
) {
    // Aliases
    val rankings: List<LeaderboardEntry> get() = topRankings
    val availableTests: List<AttemptedTestOption> get() = attemptedTests
}
