package com.example.ui.screens.payment

import com.example.data.model.CreatePaymentOrderResponse
import com.example.data.model.MembershipResponse

/**
 * UI state for the checkout flow: order creation, signature verification and membership status.
 */
data class PaymentUiState(
    val isLoading: Boolean = false,
    val currentItemId: Long = 0,
    val currentItemType: String = "test",
    val orderResponse: CreatePaymentOrderResponse? = null,
    val membership: MembershipResponse? = null,
    val isPaymentSuccess: Boolean = false,
    val isVerifyingSignature: Boolean = false,
    val successMessage: String? = null,
    val errorMessage: String? = null
)
