package com.example.ui.screens.purchases

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.repository.PaymentRepository
import com.example.data.repository.Resource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The student's purchases and orders, as the backend lists them.
 */
class PurchasesViewModel(private val paymentRepository: PaymentRepository) : ViewModel() {

    private val _uiState = MutableStateFlow(PurchasesUiState())
    val uiState: StateFlow<PurchasesUiState> = _uiState.asStateFlow()

    /**
     * Loads the purchases; a failure keeps the list already shown beside its message.
     */
    fun loadPurchases() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            _uiState.value = when (val result = paymentRepository.getPurchases()) {
                is Resource.Success -> PurchasesUiState(purchases = result.data.purchases)
                is Resource.Error -> _uiState.value.copy(isLoading = false, errorMessage = result.message)
                Resource.Loading -> _uiState.value
            }
        }
    }
}
