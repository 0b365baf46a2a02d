package com.example.ui.screens.purchases

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.model.PurchaseItem
import com.example.ui.components.EmptyStateCard
import com.example.ui.components.ErrorCard
import com.example.ui.components.LoadingState

/**
 * The student's purchases with their status; a failed or pending one offers to pay again.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PurchasesScreen(viewModel: PurchasesViewModel, onBack: () -> Unit, onRetryPayment: (PurchaseItem) -> Unit) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Runs again on coming back from a payment, so its outcome shows in the list.
    LaunchedEffect(Unit) { viewModel.loadPurchases() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { PurchasesTitle() },
                navigationIcon = { IconButton(onClick = onBack) { PurchasesBackIcon() } },
                actions = { IconButton(onClick = viewModel::loadPurchases) { PurchasesRefreshIcon() } }
            )
        }
    ) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxWidth(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                if (state.isLoading) LoadingState("Loading your purchases…")
                state.errorMessage?.let { ErrorCard(it, onRetry = viewModel::loadPurchases) }
                if (!state.isLoading && state.errorMessage == null && state.purchases.isEmpty()) {
                    EmptyStateCard("No purchases yet", "Tests, series and the Pro Pass you buy show here.")
                }
            }
            items(state.purchases, key = { it.id }) { purchase ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(purchase.itemTitle.ifBlank { "${purchase.itemType} #${purchase.itemId}" }, fontWeight = FontWeight.Bold)
                        Text("₹${purchase.amount} · ${purchase.createdAt}")
                        Text("Status: ${purchase.status}")
                        if (purchase.isFailed() || purchase.isPending()) {
                            Button(onClick = { onRetryPayment(purchase) }) { RetryPaymentContent() }
                        }
                    }
                }
            }
        }
    }
}
