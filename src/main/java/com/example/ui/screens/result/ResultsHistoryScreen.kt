/*
 * Shows the student's result history from ResultViewModel's state flow and asks the view model to
 * load it when the screen enters composition. The list body first picks at most one status card
 * (loading, error or empty). It then always lists whatever history the state holds, and each card
 * passes its session id to onOpenResult.
 */
package com.example.ui.screens.result

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.ui.components.EmptyStateCard
import com.example.ui.components.ErrorCard
import com.example.ui.components.LoadingState
import com.example.ui.components.SoloScreen

/**
 * The student's submitted attempts, newest first as the server sends them; a tap opens the result.
 */
@Composable
fun ResultsHistoryScreen(
    viewModel: ResultViewModel,
    onBack: () -> Unit,
    onOpenResult: (sessionId: Long) -> Unit
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on Unit, the load runs once each time the screen enters composition, not on
    // recomposition; the error card's retry calls the same load.
    LaunchedEffect(Unit) { viewModel.loadResultHistory() }

    SoloScreen(title = "Results", onBack = onBack) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            when {
                state.isLoading -> item { LoadingState("Loading your results…") }
                // state is read through a delegate, so the null check does not smart-cast
                // errorMessage; orEmpty supplies the non-null String the card needs.
                state.errorMessage != null -> item { ErrorCard(errorMessage = state.errorMessage.orEmpty(), onRetry = viewModel::loadResultHistory) }
                state.resultHistory.isEmpty() -> item { EmptyStateCard("No results yet", "Submit a test or a quiz to see its result here.") }
            }
            // This runs after the when, whatever branch was taken, so a loading or error card can
            // sit above entries already held in state.
            items(state.resultHistory) { result ->
                Card(Modifier.fillMaxWidth().clickable { onOpenResult(result.sessionId) }) {
                    Column(Modifier.padding(12.dp)) {
                        Text(result.effectiveTitle, fontWeight = FontWeight.Bold)
                        // A null correct count reads as 0, e.g. marks 12, correct null and 20
                        // questions give "Score: 12 · 0 of 20 correct".
                        Text("Score: ${result.marks} · ${result.correct ?: 0} of ${result.totalQuestions} correct")
                        if (result.createdAt.isNotBlank()) Text(result.createdAt, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}
