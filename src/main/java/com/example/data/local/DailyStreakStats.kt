package com.example.data.local

/**
 * User's daily stats and streak summary.
 */
data class DailyStreakStats(
    val streakDays: Int,
    val questionsToday: Int,
    val oneLinersToday: Int,
    val testsToday: Int,
    val lastActiveDate: String,
    val weeklyActivity: List<DayActivity>
)
