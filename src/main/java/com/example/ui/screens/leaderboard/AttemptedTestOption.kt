/*
 * Describes one attempted test offered as a selectable option, with optional quiz flag and result
 * summary.
 */
package com.example.ui.screens.leaderboard

import com.example.data.model.TestResultSummary

data class AttemptedTestOption(
    val testId: Long,
    val testTitle: String,
    val isQuiz: Boolean = false,
    val resultSummary: TestResultSummary? = null,
) {
    val id: Long get() = testId
    val title: String get() = testTitle
}
