/*
 * Exposes a read-only StateFlow of QuizUiState and changes it only by copying the current value
 * with some fields replaced. On creation it launches a filter fetch and a quiz fetch side by side.
 * Each filter change stores the selection and then refetches quizzes using both current
 * selections. A failed filter fetch leaves levels and subjects as they were.
 */
package com.example.ui.screens.quiz

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.repository.QuizRepository
import com.example.data.repository.Resource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class QuizViewModel(private val repository: QuizRepository) : ViewModel() {
    private val _uiState = MutableStateFlow(QuizUiState())
    val uiState: StateFlow<QuizUiState> = _uiState.asStateFlow()

    init {
        loadFilters()
        loadQuizzes()
    }

    fun loadFilters() {
        viewModelScope.launch {
            when (val result = repository.getFilters()) {
                is Resource.Success -> {
                    _uiState.value = _uiState.value.copy(
                        levels = result.data.levels,
                        subjects = result.data.subjects
                    )
                }
                else -> {}
            }
        }
    }

    fun loadQuizzes() {
        viewModelScope.launch {
            // Clears any earlier error and shows loading before the fetch; the selections are read
            // after this write, so they reflect the latest selectLevel or selectSubject call.
            _uiState.value = _uiState.value.copy(loading = true, error = null)
            when (val result = repository.getQuizzes(_uiState.value.selectedLevel, _uiState.value.selectedSubject)) {
                is Resource.Success -> {
                    _uiState.value = _uiState.value.copy(
                        loading = false,
                        quizzes = result.data.quizzes
                    )
                }
                is Resource.Error -> {
                    // The previous quizzes list is kept, so only loading and error change here.
                    _uiState.value = _uiState.value.copy(loading = false, error = result.message)
                }
                else -> {}
            }
        }
    }

    /**
     * Each call launches a new fetch without cancelling earlier ones, so results are written in
     * the order they complete.
     */
    fun selectLevel(value: String?) {
        _uiState.value = _uiState.value.copy(selectedLevel = value)
        loadQuizzes()
    }

    fun selectSubject(value: String?) {
        _uiState.value = _uiState.value.copy(selectedSubject = value)
        loadQuizzes()
    }

    /**
     * Resets both selections in a single state write, so only one refetch is started.
     */
    fun clearFilters() {
        _uiState.value = _uiState.value.copy(selectedLevel = null, selectedSubject = null)
        loadQuizzes()
    }
}
