/*
 * Tracks a day-by-day practice streak and per-day activity counters in a private SharedPreferences
 * file, keyed by local dates in yyyy-MM-dd form. Each record method first calls markActivityToday,
 * which advances or resets the streak and adds today to a set of active dates. It then bumps a
 * counter whose key is a prefix plus today's date. getDailyStats reads these values back, shows 0
 * for a streak whose last active day is older than yesterday, and builds a Monday-to-Sunday view
 * from the active-date set.
 */
package com.example.data.local

import android.content.Context
import android.content.SharedPreferences
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DailyStreakManager(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Streak continuity is decided by plain string equality against today's and yesterday's
     * strings, so every key and comparison depends on this pattern and the device's default time
     * zone.
     */
    private fun getTodayDateStr(): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    }

    private fun getYesterdayDateStr(): String {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.time)
    }

    @Synchronized
    private fun markActivityToday() {
        val todayStr = getTodayDateStr()
        val yesterdayStr = getYesterdayDateStr()

        val lastActiveDate = prefs.getString(KEY_LAST_ACTIVE_DATE, "") ?: ""
        // Example: a stored streak of 4 whose last active day equals yesterday becomes 5; if the
        // last active day was two days ago, it becomes 1.
        val currentStreak = prefs.getInt(KEY_STREAK_DAYS, 0)

        // Already marked active today: keep current streak untouched
        if (lastActiveDate != todayStr) {
            // Calculate updated streak days
            val newStreak = if (lastActiveDate == yesterdayStr) {
                currentStreak + 1 // Consecutive day
            } else if (lastActiveDate == "") {
                1 // First time active
            } else {
                1 // Missed one or more days, reset streak to 1 (starting fresh)
            }

            prefs.edit()
                .putInt(KEY_STREAK_DAYS, newStreak)
                .putString(KEY_LAST_ACTIVE_DATE, todayStr)
                .apply()
        }

        // Add to weekly active dates list set
        val activeDatesSet = prefs.getStringSet(KEY_ACTIVE_DAYS_SET, emptySet())?.toMutableSet() ?: mutableSetOf()
        // The set returned by getStringSet must not be modified in place, so a copy is edited and
        // stored back; the write is skipped once today is already present.
        if (!activeDatesSet.contains(todayStr)) {
            activeDatesSet.add(todayStr)
            prefs.edit().putStringSet(KEY_ACTIVE_DAYS_SET, activeDatesSet).apply()
        }
    }

    /**
     * This locks the same instance monitor as markActivityToday, so a counter's
     * read-increment-write cannot interleave with another thread's.
     */
    @Synchronized
    fun recordQuestionAttempted() {
        markActivityToday()
        val todayStr = getTodayDateStr()
        // Each day has its own key, so the count starts from 0 on a new day without any reset
        // step.
        val todayKey = "$KEY_QUESTIONS_TODAY_PREFIX$todayStr"
        val current = prefs.getInt(todayKey, 0)
        prefs.edit().putInt(todayKey, current + 1).apply()
    }

    @Synchronized
    fun recordOneLinerRead() {
        markActivityToday()
        val todayStr = getTodayDateStr()
        val todayKey = "$KEY_ONELINERS_TODAY_PREFIX$todayStr"
        val current = prefs.getInt(todayKey, 0)
        prefs.edit().putInt(todayKey, current + 1).apply()
    }

    @Synchronized
    fun recordTestCompleted() {
        markActivityToday()
        val todayStr = getTodayDateStr()
        val todayKey = "$KEY_TESTS_TODAY_PREFIX$todayStr"
        val current = prefs.getInt(todayKey, 0)
        prefs.edit().putInt(todayKey, current + 1).apply()
    }

    fun getDailyStats(): DailyStreakStats {
        val todayStr = getTodayDateStr()
        val yesterdayStr = getYesterdayDateStr()
        val lastActiveDate = prefs.getString(KEY_LAST_ACTIVE_DATE, "") ?: ""
        
        // Check if streak is actually active/valid
        var streakDays = prefs.getInt(KEY_STREAK_DAYS, 0)
        // The broken streak is only reported as 0, not written back; the next markActivityToday
        // stores the reset value of 1.
        if (lastActiveDate.isNotBlank() && lastActiveDate != todayStr && lastActiveDate != yesterdayStr) {
            streakDays = 0 // Reset streak if broken
        }

        val questionsToday = prefs.getInt("$KEY_QUESTIONS_TODAY_PREFIX$todayStr", 0)
        val oneLinersToday = prefs.getInt("$KEY_ONELINERS_TODAY_PREFIX$todayStr", 0)
        val testsToday = prefs.getInt("$KEY_TESTS_TODAY_PREFIX$todayStr", 0)

        val activeDaysSet = prefs.getStringSet(KEY_ACTIVE_DAYS_SET, emptySet()) ?: emptySet()
        
        // Build weekly activity view for current week (Monday - Sunday)
        val weeklyActivity = generateWeeklyActivity(activeDaysSet, todayStr)

        return DailyStreakStats(
            streakDays = streakDays,
            questionsToday = questionsToday,
            oneLinersToday = oneLinersToday,
            testsToday = testsToday,
            lastActiveDate = lastActiveDate,
            weeklyActivity = weeklyActivity
        )
    }

    private fun generateWeeklyActivity(activeSet: Set<String>, todayStr: String): List<DayActivity> {
        val calendar = Calendar.getInstance()
        // Shift to Monday of current week
        calendar.firstDayOfWeek = Calendar.MONDAY
        // Labels are taken by position in the loop, so the calendar has to start on Monday for M
        // through S to line up with the dates.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)

        val activeList = mutableListOf<DayActivity>()
        val dayOfWeekLabels = listOf("M", "T", "W", "T", "F", "S", "S")
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)

        for (i in 0 until 7) {
            val dayDateStr = sdf.format(calendar.time)
            val dayLabel = dayOfWeekLabels[i]
            val isActive = activeSet.contains(dayDateStr)
            val isToday = dayDateStr == todayStr

            activeList.add(
                DayActivity(
                    dayLabel = dayLabel,
                    dateStr = dayDateStr,
                    isActive = isActive,
                    isToday = isToday
                )
            )
            calendar.add(Calendar.DAY_OF_WEEK, 1)
        }
        return activeList
    }

    companion object {
        private const val PREFS_NAME = "solotutes_streak_prefs"
        private const val KEY_STREAK_DAYS = "streak_days"
        private const val KEY_LAST_ACTIVE_DATE = "last_active_date"
        private const val KEY_ACTIVE_DAYS_SET = "active_dates_set"
        private const val KEY_QUESTIONS_TODAY_PREFIX = "questions_"
        private const val KEY_ONELINERS_TODAY_PREFIX = "oneliners_"
        private const val KEY_TESTS_TODAY_PREFIX = "tests_"

        @Volatile
        private var INSTANCE: DailyStreakManager? = null

        fun getInstance(context: Context): DailyStreakManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: run {
                    val instance = DailyStreakManager(context.applicationContext)
                    INSTANCE = instance
                    instance
                }
            }
        }
    }
}
