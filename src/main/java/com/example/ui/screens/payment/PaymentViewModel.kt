/*
 * Runs the checkout flow and publishes its progress as a single PaymentUiState. initializePayment
 * loads the membership, then creates an order for the item; onVerifyPayment later verifies the
 * returned order id, payment id and signature and may grant Pro Pass locally. Verification reads
 * the item id and type that initializePayment stored, so a payment should be initialized before it
 * is verified. Each coroutine updates state by copying the current value, so only the fields it
 * names change.
 */
package com.example.ui.screens.payment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.SecurePreferences
import com.example.data.repository.PaymentRepository
import com.example.data.repository.PaymentResult
import com.example.data.repository.Resource
import com.example.data.util.AccessChecker
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PaymentViewModel(
    private val paymentRepository: PaymentRepository,
    private val accessChecker: AccessChecker? = null,
    private val securePreferences: SecurePreferences? = null
) : ViewModel() {

    /**
     * Every write replaces the whole value, so observers of uiState always see one consistent
     * snapshot.
     */
    private val _uiState = MutableStateFlow(PaymentUiState())
    val uiState: StateFlow<PaymentUiState> = _uiState.asStateFlow()

    // Initialize checkout and create an order for the given item
    fun initializePayment(itemId: Long, itemType: String = "test") {
        viewModelScope.launch {
            // Clears the earlier success and error flags before any network call, so a retry does
            // not show stale results; successMessage is not reset here.
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                currentItemId = itemId,
                currentItemType = itemType,
                isPaymentSuccess = false,
                isVerifyingSignature = false,
                errorMessage = null
            )

            // First grab the active membership details to display current status if active
            val memRes = paymentRepository.getMembership()
            // A failed membership lookup only leaves membership null and does not stop the order
            // from being created.
            val membership = if (memRes is Resource.Success) memRes.data else null

            // Now hit API to create order
            val orderResult = paymentRepository.createOrder(itemId, when {
                // Matching ignores case, so "Series" becomes "series"; any unrecognised type, such
                // as "bundle", is sent as "test".
                itemType.equals("series", ignoreCase = true) -> "series"
                itemType.equals("pro_pass", ignoreCase = true) -> "pro_pass"
                else -> "test"
            })

            when (orderResult) {
                is PaymentResult.OrderCreated -> {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        orderResponse = orderResult.orderResponse,
                        membership = membership,
                        errorMessage = null
                    )
                }
                is PaymentResult.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = orderResult.message,
                        membership = membership
                    )
                }
                else -> {
                    // Other result variants only clear loading, and orderResponse keeps whatever
                    // value it held before.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        membership = membership
                    )
                }
            }
        }
    }

    fun initiateProPassOrder() {
        // Id 0 has meaning here: onVerifyPayment treats an id of 0 as a Pro Pass purchase whatever
        // the type.
        initializePayment(0, "pro_pass")
    }

    fun retryOrder() {
        // Repeats the last initializePayment call; before any such call it uses the defaults 0 and
        // "test", which count as Pro Pass at verification.
        initializePayment(_uiState.value.currentItemId, _uiState.value.currentItemType)
    }

    // Verifies the payment signature and grants Pro Pass access locally on success
    fun onVerifyPayment(
        razorpayOrderId: String,
        razorpayPaymentId: String,
        razorpaySignature: String
    ) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isVerifyingSignature = true,
                errorMessage = null
            )

            val verifyResult = paymentRepository.verifyPayment(
                razorpayOrderId = razorpayOrderId,
                razorpayPaymentId = razorpayPaymentId,
                razorpaySignature = razorpaySignature
            )

            // The local grant below runs when the type is "pro_pass" or the id is 0, so
            // initializePayment(0, "test") also grants Pro Pass.
            if (verifyResult is PaymentResult.Success) {
                // Grant user Pro Pass status instantly on success
                if (_uiState.value.currentItemType.equals("pro_pass", ignoreCase = true) || _uiState.value.currentItemId == 0L) {
                    // Both dependencies are optional; when either is absent, its part of the grant
                    // is skipped.
                    securePreferences?.setHasProPass(true)
                    accessChecker?.grantProPassLocally()
                }

                // We refresh the membership status from the server to display updated info
                val refreshedMem = paymentRepository.getMembership()
                val updatedMembership = if (refreshedMem is Resource.Success) {
                    refreshedMem.data
                } else {
                    // If the refresh fails, the membership loaded during initialization is kept.
                    _uiState.value.membership
                }

                // This grants Pro Pass whenever the server reports it, even after a "series"
                // purchase.
                if (updatedMembership?.hasProPass == true) {
                    securePreferences?.setHasProPass(true)
                    accessChecker?.grantProPassLocally()
                }

                _uiState.value = _uiState.value.copy(
                    isVerifyingSignature = false,
                    isPaymentSuccess = true,
                    membership = updatedMembership,
                    successMessage = verifyResult.message,
                    errorMessage = null
                )
            } else if (verifyResult is PaymentResult.Error) {
                _uiState.value = _uiState.value.copy(
                    isVerifyingSignature = false,
                    errorMessage = verifyResult.message
                )
            } else {
                // Any other result only ends verification, with no message shown.
                _uiState.value = _uiState.value.copy(isVerifyingSignature = false)
            }
        }
    }
}
