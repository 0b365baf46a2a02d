/*
 * Holds an immutable snapshot of the result screen's state: one result's detail, past result
 * summaries, loading and error flags, an AI breakdown for one question, and Pro Pass flags.
 */
package com.example.ui.screens.result

import com.example.data.model.ResultDetailResponse
import com.example.data.model.TestResultSummary

/**
 * The defaults describe an idle screen with no data, and the AI fields can hold only one
 * question's breakdown at a time.
 */
data class ResultUiState(
    val isLoading: Boolean = false,
    val resultDetail: ResultDetailResponse? = null,
    val resultHistory: List<TestResultSummary> = emptyList(),
    val errorMessage: String? = null,
    val activeAiQuestionId: Long? = null,
    val isQuestionAiLoading: Boolean = false,
    val questionAiBreakdownText: String? = null,
    val questionAiError: String? = null,
    val isQuestionAiCached: Boolean = false,
    val showAiProPassUpgrade: Boolean = false,
    val hasProPass: Boolean = false
)
