/*
 * Shows the state from DashboardViewModel as one lazy list. A header item holds the loading bar,
 * name, error with retry, and summary figures, followed by one card per recent result, a purchases
 * heading, and one line per purchase. The screen only reads state; its only view-model call is
 * loadDashboard, from the retry button. Tapping a result passes that result's sessionId to
 * onOpenResult.
 */
package com.example.ui.screens.dashboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.ui.components.SoloScreen
import com.example.ui.theme.soloRed

/**
 * The student's figures, recent results (each opens its result) and purchases.
 */
@Composable
fun DashboardScreen(viewModel: DashboardViewModel, onBack: () -> Unit, onOpenResult: (resultId: Long) -> Unit) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    SoloScreen(title = "Dashboard", onBack = onBack) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxWidth(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                // Loading, error and summary are checked separately, so they can show together,
                // such as a progress bar above an error and its retry button.
                if (state.isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
                state.student?.let { Text(it.name, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold) }
                state.errorMessage?.let {
                    Text(it, color = soloRed)
                    Button(onClick = viewModel::loadDashboard) { Text("Retry") }
                }
                state.summary?.let {
                    Text("Attempts: ${it.attempts}")
                    // Marks use two decimals and questions use one, in the default locale: 12.5
                    // shows as 12.50, and 7.0 as 7.0.
                    Text("Average marks: ${"%.2f".format(it.averageMarks)}")
                    Text("Average questions: ${"%.1f".format(it.averageQuestions)}")
                }
                Text("Recent results", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                // The empty message sits inside the header item; with no results, the items call
                // below adds nothing.
                if (state.recentResults.isEmpty()) Text("No results yet.")
            }
            items(state.recentResults) { result ->
                Card(Modifier.fillMaxWidth().clickable { onOpenResult(result.sessionId) }) {
                    Column(Modifier.padding(12.dp)) {
                        // A blank title falls back to the test id, as in "Test #42".
                        Text(result.testTitle.ifBlank { "Test #${result.testId}" }, fontWeight = FontWeight.Bold)
                        Text("Marks ${result.marks} · ${result.totalQuestions} questions · ${result.createdAt}")
                    }
                }
            }
            item { Text("Purchases", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold) }
            items(state.purchases) { purchase ->
                Text("${purchase.itemTitle.ifBlank { purchase.itemType }} · ₹${purchase.amount} · ${purchase.status}")
            }
        }
    }
}
