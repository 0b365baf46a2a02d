package com.example.ui.screens.tests

import com.example.data.model.ReviewItem
import com.example.data.model.TaxonomyTerm
import com.example.data.model.TestItem
import com.example.data.util.AccessEvaluation

/**
 * Immutable screen state: copy() changes only the named fields and keeps the rest. Every field has
 * a default, so TestListUiState() is a valid start state.
 */
data class TestListUiState(
    val isLoading: Boolean = false,
    val isSearching: Boolean = false,
    val tests: List<TestItem> = emptyList(),
    val displayedTests: List<TestItem> = emptyList(),
    val completedResultsMap: Map<Long, Long> = emptyMap(),
    val examFilters: List<TaxonomyTerm> = emptyList(),
    val subjectFilters: List<TaxonomyTerm> = emptyList(),
    val selectedExam: String? = null,
    val selectedSubject: String? = null,
    val selectedSeries: String? = null,
    val searchQuery: String = "",
    val activeTab: Int = 0,
    val selectedTestDetail: TestItem? = null,
    val selectedTestAccess: AccessEvaluation? = null,
    val isLoadingDetail: Boolean = false,
    val isOfflineMode: Boolean = false,
    val errorMessage: String? = null,
    val averageRating: Double = 0.0,
    val reviewCount: Int = 0,
    val reviews: List<ReviewItem> = emptyList(),
    val isSubmittingReview: Boolean = false,
    val reviewSubmittedMessage: String? = null
)
