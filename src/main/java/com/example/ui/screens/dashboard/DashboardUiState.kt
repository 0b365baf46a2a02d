/*
 * Immutable snapshot of what the dashboard screen shows, replaced through copy on each change.
 */
package com.example.ui.screens.dashboard

import com.example.data.model.DashboardRecentResult
import com.example.data.model.DashboardSummary
import com.example.data.model.PurchaseItem
import com.example.data.model.Student

/**
 * The defaults describe the idle state before any load: nothing loading, no data and no error.
 */
data class DashboardUiState(
    val isLoading: Boolean = false,
    val student: Student? = null,
    val summary: DashboardSummary? = null,
    val recentResults: List<DashboardRecentResult> = emptyList(),
    val purchases: List<PurchaseItem> = emptyList(),
    val errorMessage: String? = null
)
