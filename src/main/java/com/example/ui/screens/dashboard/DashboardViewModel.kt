/*
 * Loads dashboard data and publishes it as one observable UI state, starting when the view model
 * is created and again whenever loadDashboard is called. Each load flags loading, fetches the
 * student profile, the dashboard and the purchases one after another, then writes a single
 * combined state whose success or error depends only on the dashboard request.
 */
package com.example.ui.screens.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.data.repository.DashboardRepository
import com.example.data.repository.Resource

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DashboardViewModel(
    private val dashboardRepository: DashboardRepository
) : ViewModel() {

    /**
     * Only this class writes the mutable flow, and observers get the read-only view below.
     */
    private val _uiState = MutableStateFlow(DashboardUiState())
    val uiState: StateFlow<DashboardUiState> = _uiState.asStateFlow()

    init {
        loadDashboard()
    }

    fun loadDashboard() {
        viewModelScope.launch {
            // Clearing errorMessage here stops an error from an earlier load from showing during a
            // retry.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)

            val studentRes = dashboardRepository.getStudentProfile()
            val dashboardRes = dashboardRepository.getDashboard()
            val purchasesRes = dashboardRepository.getPurchases()

            // Purchases fall back to an empty list when the request does not succeed
            val purchases = if (purchasesRes is Resource.Success) purchasesRes.data else emptyList()

            if (dashboardRes is Resource.Success) {
                val dashData = dashboardRes.data
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    student = studentRes,
                    summary = dashData.summary,
                    recentResults = dashData.recentResults,
                    purchases = purchases
                )
            } else if (dashboardRes is Resource.Error) {
                // Summary and recent results are left untouched, so a failed reload keeps any
                // previously loaded values next to the error message.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    student = studentRes,
                    purchases = purchases,
                    errorMessage = dashboardRes.message
                )
            }
        }
    }
}
