package com.example.ui.screens.leaderboard

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.model.LeaderboardEntry
import com.example.ui.components.EmptyStateCard
import com.example.ui.components.ErrorCard
import com.example.ui.components.LoadingState
import com.example.ui.components.SoloScreen
import com.example.ui.theme.soloBluePrimary

/**
 * The tests the student attempted to choose from, the top 20 of the chosen one, and the student's
 * own rank when it is not among them.
 */
@Composable
fun LeaderboardScreen(
    testId: Long?,
    viewModel: LeaderboardViewModel,
    onBack: () -> Unit
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The view model loads the attempted tests when it is built; a test asked for by the route is
    // selected by loading them again with its id.
    LaunchedEffect(testId) { if (testId != null) viewModel.loadUserAttemptedTests(testId) }

    SoloScreen(title = "Leaderboard", onBack = onBack) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    state.attemptedTests.forEach { option ->
                        FilterChip(
                            selected = option.testId == state.selectedTestId,
                            onClick = { viewModel.selectTest(option.testId, option.testTitle) },
                            label = { Text(option.testTitle) }
                        )
                    }
                }
                if (state.selectedTestTitle.isNotBlank()) {
                    Text(state.selectedTestTitle, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                }
            }
            when {
                state.isLoading -> item { LoadingState("Loading the leaderboard…") }
                state.errorMessage != null -> item { ErrorCard(errorMessage = state.errorMessage.orEmpty(), onRetry = { viewModel.loadUserAttemptedTests(testId) }) }
                state.hasNoAttemptedTests -> item { EmptyStateCard("No attempted tests", "Attempt a test or a quiz to see where you stand.") }
            }
            items(state.topRankings) { entry -> RankRow(entry) }
            val mine = state.currentUserRank
            if (mine != null && !state.isCurrentUserInTop20) {
                item {
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(12.dp)) {
                            Text("Your rank", fontWeight = FontWeight.Bold)
                            RankRow(mine)
                        }
                    }
                }
            }
        }
    }
}

/**
 * One ranked student: rank, name, marks and percentile; the student's own row is marked "(You)".
 */
@Composable
private fun RankRow(entry: LeaderboardEntry) {
    Text(
        "#${entry.rank ?: "-"} ${entry.name}${if (entry.isCurrentUser) " (You)" else ""} · ${entry.marks ?: "-"} marks" +
            (entry.percentile?.let { " · $it percentile" } ?: ""),
        fontWeight = if (entry.isCurrentUser) FontWeight.Bold else FontWeight.Normal,
        color = if (entry.isCurrentUser) soloBluePrimary else MaterialTheme.colorScheme.onSurface
    )
}
