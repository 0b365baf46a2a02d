package com.example.ui.screens.purchases

import com.example.data.model.PurchaseItem

// Data class for UI state
data class PurchasesUiState(
    val isLoading: Boolean = false,
    val purchases: List<PurchaseItem> = emptyList(),
    val errorMessage: String? = null
)
