package com.example.ui.components

/**
 * A test's duration, given in minutes, in seconds: 45 gives 2700.
 */
fun getTestDurationInSeconds(durationMinutes: Int): Long = durationMinutes * 60L
