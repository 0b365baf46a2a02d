/*
 * Holds one immutable snapshot of what the home screen shows: loading and error state, test,
 * result, quiz and taxonomy lists, search input and summary figures.
 */
package com.example.ui.screens.home

import com.example.data.model.DashboardRecentResult
import com.example.data.model.QuizItem
import com.example.data.model.SeriesItem
import com.example.data.model.Student
import com.example.data.model.TaxonomyTerm
import com.example.data.model.TestItem

/**
 * Every field has an empty, zero, false or null default, so HomeUiState() is a blank starting
 * state and copy can change just the fields an update needs.
 */
data class HomeUiState(
    val isLoading: Boolean = false,
    val student: Student? = null,
    val hasSetPreferences: Boolean = false,
    val recommendedTests: List<TestItem> = emptyList(),
    val recentAttempts: List<TestItem> = emptyList(),
    val recentResults: List<DashboardRecentResult> = emptyList(),
    val completedResultsMap: Map<Long, Long> = emptyMap(),
    val exams: List<TaxonomyTerm> = emptyList(),
    val subjects: List<TaxonomyTerm> = emptyList(),
    val seriesList: List<SeriesItem> = emptyList(),
    val quickQuizzes: List<QuizItem> = emptyList(),
    val tests: List<TestItem> = emptyList(),
    val searchQuery: String = "",
    val selectedExamSlug: String? = null,
    val totalTests: Int = 0,
    val attemptsCount: Int = 0,
    val averageScore: Double = 0.0,
    val errorMessage: String? = null
) {
    /**
     * Returns the exams list itself, unfiltered, so both names always give the same terms.
     */
    val examFilters: List<TaxonomyTerm> get() = exams
}
