/*
 * Holds a running test session's start time and allotted minutes.
 */
package com.example.data.local.entity

data class ActiveSessionEntity(
    val sessionId: Long,
    val testId: Long,
    val testTitle: String,
    val durationMinutes: Int,
    val startedAtTimestamp: Long
)
