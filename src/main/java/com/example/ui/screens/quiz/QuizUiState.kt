/*
 * Immutable snapshot of the quiz screen, where loading starts true and lists start empty until the
 * view model copies fetched data in.
 */
package com.example.ui.screens.quiz

import com.example.data.model.QuizItem
import com.example.data.model.TaxonomyTerm

data class QuizUiState(
    val loading: Boolean = true,
    val quizzes: List<QuizItem> = emptyList(),
    val levels: List<TaxonomyTerm> = emptyList(),
    val subjects: List<TaxonomyTerm> = emptyList(),
    val selectedLevel: String? = null,
    val selectedSubject: String? = null,
    val error: String? = null,
)
