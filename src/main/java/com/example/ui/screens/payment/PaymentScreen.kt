package com.example.ui.screens.payment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.model.MembershipResponse
import com.example.stubs.CheckoutStandIn
import com.example.ui.components.ErrorCard
import com.example.ui.components.LoadingState
import com.example.ui.components.SoloScreen
import com.example.ui.theme.soloEmerald
import com.example.ui.theme.soloRed
import java.util.Locale

/**
 * Checkout of one order: its amount and the membership, a Pay button that runs the checkout and
 * has a paid order verified, and the success, unpaid and error states.
 */
@Composable
fun PaymentScreen(viewModel: PaymentViewModel, onBack: () -> Unit) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // The checkout's answer lives only here: the view model learns of a payment once it is paid.
    var notPaidReason by remember { mutableStateOf<String?>(null) }

    SoloScreen(title = "Payment", onBack = onBack) { padding ->
        Column(
            Modifier.padding(padding).fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            val response = state.orderResponse
            when {
                state.isLoading -> LoadingState("Creating your order…")
                state.isVerifyingSignature -> LoadingState("Verifying your payment…")
                state.isPaymentSuccess -> {
                    Text(state.successMessage ?: "Payment verified.", color = soloEmerald, fontWeight = FontWeight.Bold)
                    Button(onClick = onBack) { Text("Done") }
                }
                state.errorMessage != null -> ErrorCard(state.errorMessage.orEmpty(), onRetry = viewModel::retryOrder)
                notPaidReason != null -> {
                    Text("Payment did not complete", color = soloRed, fontWeight = FontWeight.Bold)
                    Text(notPaidReason.orEmpty())
                    Button(onClick = { notPaidReason = null; viewModel.retryOrder() }) { Text("Retry") }
                }
                response?.order != null -> {
                    val order = response.order
                    response.message?.let { Text(it) }
                    Text(
                        "Amount: ₹${String.format(Locale.US, "%.2f", order.amount / 100.0)} ${order.currency}",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold
                    )
                    Button(onClick = {
                        when (val outcome = CheckoutStandIn.open(context, response.keyId, order)) {
                            is CheckoutStandIn.Outcome.Paid -> viewModel.onVerifyPayment(order.id, outcome.paymentId, outcome.signature)
                            is CheckoutStandIn.Outcome.NotPaid -> notPaidReason = outcome.reason
                        }
                    }) { Text("Pay") }
                }
            }
            state.membership?.let { MembershipLine(it) }
        }
    }
}

/**
 * The student's Pro Pass: active with its end date, or the plan on offer.
 */
@Composable
private fun MembershipLine(membership: MembershipResponse) {
    if (membership.hasProPass) {
        Text("Pro Pass active until ${membership.validUntil ?: membership.expiresAt ?: "—"}", color = soloEmerald)
    } else {
        Text("No active Pro Pass (${membership.planName ?: "Pro Pass"}: ${membership.price ?: "—"})")
    }
}
