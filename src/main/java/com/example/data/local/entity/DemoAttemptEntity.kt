/*
 * Records one test attempt with its score counts, answers as a JSON string, and synchronization
 * status fields.
 */
package com.example.data.local.entity

data class DemoAttemptEntity(
    val localId: Long = 0,
    val testId: Long,
    val testTitle: String,
    val sessionId: Long,
    val marks: String = "0.00",
    val totalQuestions: Int = 0,
    val correct: Int = 0,
    val incorrect: Int = 0,
    val unanswered: Int = 0,
    val answersJson: String = "{}",
    val completedAtTimestamp: Long = System.currentTimeMillis(),
    val isSynchronized: Boolean = false,
    val syncAttemptedAt: Long? = null,
    val syncErrorMessage: String? = null
)
