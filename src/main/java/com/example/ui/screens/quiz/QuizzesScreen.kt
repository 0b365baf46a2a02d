package com.example.ui.screens.quiz

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.model.TaxonomyTerm
import com.example.ui.components.EmptyStateCard
import com.example.ui.components.ErrorCard
import com.example.ui.components.SoloScreen

/**
 * The quiz list with its level and subject filters; a quiz opens its attempt through [onOpenQuiz].
 */
@Composable
fun QuizzesScreen(viewModel: QuizViewModel, onBack: () -> Unit, onOpenQuiz: (quizId: Long) -> Unit) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    SoloScreen(title = "Quizzes", onBack = onBack) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                FilterRow("Level", state.levels, state.selectedLevel, viewModel::selectLevel)
                FilterRow("Subject", state.subjects, state.selectedSubject, viewModel::selectSubject)
                if (state.selectedLevel != null || state.selectedSubject != null) {
                    TextButton(onClick = viewModel::clearFilters) { Text("Clear filters") }
                }
                if (state.loading) LinearProgressIndicator(Modifier.fillMaxWidth())
            }
            state.error?.let { message ->
                item { ErrorCard(errorMessage = message, onRetry = viewModel::loadQuizzes) }
            }
            if (!state.loading && state.error == null && state.quizzes.isEmpty()) {
                item { EmptyStateCard(title = "No quizzes", message = "No quiz matches these filters.") }
            }
            items(state.quizzes, key = { it.id }) { quiz ->
                Card(Modifier.fillMaxWidth().clickable { onOpenQuiz(quiz.id) }) {
                    Column(Modifier.padding(12.dp)) {
                        Text(quiz.title, fontWeight = FontWeight.Bold)
                        Text("${quiz.totalQuestions} questions · ${quiz.formattedDuration}", style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}

/**
 * A labelled row of filter chips; tapping the selected chip clears that filter.
 */
@Composable
private fun FilterRow(label: String, terms: List<TaxonomyTerm>, selected: String?, onSelect: (String?) -> Unit) {
    if (terms.isEmpty()) return
    Text(label, style = MaterialTheme.typography.labelLarge)
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(terms) { term ->
            FilterChip(
                selected = selected == term.slug,
                onClick = { onSelect(if (selected == term.slug) null else term.slug) },
                label = { Text(term.name) }
            )
        }
    }
}
