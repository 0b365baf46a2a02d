package com.example.data.local

/**
 * Represents a day's practice activity.
 */
data class DayActivity(
    val dayLabel: String, // e.g., "M", "T", "W", "T", "F", "S", "S"
    val dateStr: String,  // formatted as "yyyy-MM-dd"
    val isActive: Boolean,
    val isToday: Boolean
)
