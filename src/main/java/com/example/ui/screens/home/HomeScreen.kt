package com.example.ui.screens.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.local.DailyStreakManager
import com.example.data.model.TestItem
import com.example.ui.components.SoloScreen
import com.example.ui.navigation.Screen
import com.example.ui.theme.soloEmerald
import com.example.ui.theme.soloRed

/**
 * Home: greeting, figures, daily streak, recommendations, catalogue shortcuts and the test list
 * with its local search and exam chips.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun HomeScreen(
    viewModel: HomeViewModel,
    dailyStreakManager: DailyStreakManager,
    onNavigate: (route: String) -> Unit
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val streak = remember(state) { dailyStreakManager.getDailyStats() }
    val openTest = { test: TestItem -> onNavigate(Screen.TestDetail.createRoute(test.id)) }

    SoloScreen(
        title = "SoloTutes",
        actions = {
            TextButton(onClick = { onNavigate(Screen.Profile.route) }) { Text("Profile") }
        }
    ) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxWidth(),
            contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                Text("Hello, ${state.student?.name?.takeIf { it.isNotBlank() } ?: "Student"}", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                if (state.isLoading) LinearProgressIndicator(Modifier.fillMaxWidth().padding(top = 8.dp))
                state.errorMessage?.let { Text(it, color = soloRed) }
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    StatCard("Tests", state.totalTests.toString(), Modifier.weight(1f))
                    StatCard("Attempts", state.attemptsCount.toString(), Modifier.weight(1f))
                    StatCard("Average", "%.1f".format(state.averageScore), Modifier.weight(1f))
                }
            }
            item {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp)) {
                        Text("Daily streak: ${streak.streakDays} days", fontWeight = FontWeight.Bold, color = soloEmerald)
                        Text("Today: ${streak.questionsToday} questions, ${streak.oneLinersToday} one-liners, ${streak.testsToday} tests")
                        Text(streak.weeklyActivity.joinToString("  ") { if (it.isActive) "${it.dayLabel}✓" else it.dayLabel })
                    }
                }
            }
            item {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    val links = listOf(
                        "Tests" to Screen.Tests.createRoute(), "Exams" to Screen.Exams.route,
                        "Subjects" to Screen.Subjects.route, "Series" to Screen.Series.route,
                        "Quizzes" to Screen.Quizzes.route, "One-liners" to Screen.OneLiners.route,
                        "Results" to Screen.ResultsHistory.route, "Leaderboard" to Screen.Leaderboard.createRoute(),
                        "Dashboard" to Screen.Dashboard.route, "Purchases" to Screen.Purchases.route
                    )
                    links.forEach { (label, route) -> AssistChip(onClick = { onNavigate(route) }, label = { Text(label) }) }
                }
            }
            if (!state.hasSetPreferences) {
                item { Text("Set your exam preferences in your profile to get recommendations.", style = MaterialTheme.typography.bodySmall) }
            }
            section("Recommended for you", state.recommendedTests.map { it.title to { openTest(it) } })
            section("Recently attempted", state.recentAttempts.map { it.title to { openTest(it) } })
            section("Exams", state.exams.map { it.name to { onNavigate(Screen.Tests.createRoute(exam = it.slug)) } })
            section("Series", state.seriesList.map { it.name to { onNavigate(Screen.SeriesDetail.createRoute(it.id)) } })
            section("Quick quizzes", state.quickQuizzes.map { it.title to { onNavigate(Screen.QuizAttempt.createRoute(it.id)) } })
            item {
                Text("All tests", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                OutlinedTextField(
                    value = state.searchQuery,
                    onValueChange = viewModel::onSearchQueryChanged,
                    label = { Text("Search tests") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(state.examFilters) { exam ->
                        FilterChip(
                            selected = state.selectedExamSlug == exam.slug,
                            onClick = { viewModel.onExamFilterSelected(exam.slug) },
                            label = { Text(exam.name) }
                        )
                    }
                }
            }
            items(viewModel.getDisplayedTests(), key = { it.id }) { test ->
                val attemptedSession = state.completedResultsMap[test.id]
                Card(Modifier.fillMaxWidth().clickable { openTest(test) }) {
                    Column(Modifier.padding(12.dp)) {
                        Text(test.title, fontWeight = FontWeight.Bold)
                        val access = viewModel.evaluateTestAccess(test)?.badgeText ?: if (test.isFree) "FREE" else "PAID"
                        Text("${test.totalQuestions} questions · ${test.duration} min · $access" + if (test.isCached) " · offline" else "")
                        if (attemptedSession != null) {
                            TextButton(onClick = { onNavigate(Screen.Result.createRoute(attemptedSession)) }) { Text("View result") }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun StatCard(label: String, value: String, modifier: Modifier) {
    Card(modifier) {
        Column(Modifier.padding(12.dp)) {
            Text(value, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Text(label, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * A titled row of tappable entries; nothing is shown for an empty list.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.section(title: String, entries: List<Pair<String, () -> Unit>>) {
    if (entries.isEmpty()) return
    item {
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(entries) { (label, onClick) -> AssistChip(onClick = onClick, label = { Text(label) }) }
        }
    }
}
