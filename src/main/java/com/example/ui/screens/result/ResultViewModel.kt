/*
 * Loads a quiz session's result detail and the list of past results, and requests AI explanations
 * for single questions. All of this state goes into one ResultUiState flow that the screen
 * observes. Each update copies the latest value, so fields set by other calls are kept.
 * Subscribers, whether from the injected access checker, the secure preferences or the pass flow
 * collected at init, skip the AI quota. Other users are limited by a stored allowance that a
 * rewarded ad can raise before the request is retried.
 */
package com.example.ui.screens.result

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.SecurePreferences
import com.example.data.model.ReportQuestionResponse
import com.example.data.remote.GroqResult
import com.example.data.remote.GroqService
import com.example.data.repository.Resource
import com.example.data.repository.ResultRepository
import com.example.data.util.AccessChecker
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The access checker and secure preferences may be null. When they are, pass checks fall back to
 * the flow state, and the quota falls back to a limit of 1 with usage 0.
 */
class ResultViewModel(
    private val resultRepository: ResultRepository,
    private val groqService: GroqService = GroqService(),
    private val accessChecker: AccessChecker? = null,
    private val securePreferences: SecurePreferences? = null
) : ViewModel() {

    /**
     * This is the only writable copy of the screen state, and it is exposed read-only through
     * uiState.
     */
    private val _uiState = MutableStateFlow(ResultUiState())
    val uiState: StateFlow<ResultUiState> = _uiState.asStateFlow()

    init {
        accessChecker?.let { checker ->
            viewModelScope.launch {
                // collectLatest keeps hasProPass in step with each new pass value for as long as
                // viewModelScope lives.
                checker.hasActivePassFlow.collectLatest { hasPass ->
                    _uiState.value = _uiState.value.copy(hasProPass = hasPass)
                }
            }
        }
    }

    fun loadResult(sessionId: Long) {
        viewModelScope.launch {
            // The old error is cleared first, so a failed earlier load does not stay on screen
            // while this one runs.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            when (val result = resultRepository.getResultDetail(sessionId)) {
                is Resource.Success -> {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        resultDetail = result.data
                    )
                }
                is Resource.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = result.message
                    )
                }
                is Resource.Loading -> {}
            }
        }
    }

    fun loadResultHistory() {
        viewModelScope.launch {
            // This shares isLoading and errorMessage with loadResult, so if both run at once,
            // whichever finishes last sets these two fields.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            when (val result = resultRepository.getResults()) {
                is Resource.Success -> {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        resultHistory = result.data
                    )
                }
                is Resource.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = result.message
                    )
                }
                is Resource.Loading -> {}
            }
        }
    }

    fun fetchQuestionAiBreakdown(
        questionText: String,
        explanationText: String?,
        questionId: Long,
        isHindi: Boolean = false
    ) {
        // Any one of the three sources is enough to count as a pass holder. The value is read once
        // here and used again after the request finishes.
        val hasPass = (accessChecker?.hasProPass() == true) || (securePreferences?.hasProPass() == true) || _uiState.value.hasProPass
        // With no preferences, usage stays 0 and can never reach the default limit of 1.
        val limit = securePreferences?.getAiAllowedQuota() ?: 1
        val usage = securePreferences?.getAiUsageCount() ?: 0
        
        // Free users who used up their AI quota get the quota dialog instead of a request
        if (!hasPass && usage >= limit) {
            // activeAiQuestionId is set even though no request is sent, so the upgrade prompt is
            // tied to the question the user tapped.
            _uiState.value = _uiState.value.copy(
                activeAiQuestionId = questionId,
                isQuestionAiLoading = false,
                questionAiBreakdownText = null,
                questionAiError = null,
                isQuestionAiCached = false,
                showAiProPassUpgrade = true
            )
            return
        }

        // The previous question's text and error are cleared before the request starts, so stale
        // output never shows under the new question.
        _uiState.value = _uiState.value.copy(
            activeAiQuestionId = questionId,
            isQuestionAiLoading = true,
            questionAiBreakdownText = null,
            questionAiError = null,
            isQuestionAiCached = false,
            showAiProPassUpgrade = false
        )

        viewModelScope.launch {
            // The language is sent as "hi" or "en", and the question id and "quiz_question"
            // identify the cached overview.
            when (val result = groqService.getOrGenerateAiOverview(
                questionId,
                "quiz_question",
                questionText,
                explanationText,
                if (isHindi) "hi" else "en"
            )) {
                is GroqResult.Success -> {
                    // Only fresh, uncached answers to users without a pass count against the
                    // quota. Reopening a question that already has a cached overview costs
                    // nothing.
                    if (!hasPass && !result.isCached) {
                        securePreferences?.incrementAiUsageCount()
                    }
                    _uiState.value = _uiState.value.copy(
                        isQuestionAiLoading = false,
                        questionAiBreakdownText = result.text,
                        questionAiError = null,
                        isQuestionAiCached = result.isCached
                    )
                }
                is GroqResult.RateLimited -> {
                    // A rate-limited result is shown the same way as an error, using the service's
                    // message.
                    _uiState.value = _uiState.value.copy(
                        isQuestionAiLoading = false,
                        questionAiBreakdownText = null,
                        questionAiError = result.message,
                        isQuestionAiCached = false
                    )
                }
                is GroqResult.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isQuestionAiLoading = false,
                        questionAiBreakdownText = null,
                        questionAiError = result.message,
                        isQuestionAiCached = false
                    )
                }
            }
        }
    }

    fun dismissQuestionAiBreakdown() {
        // All AI fields go back to their defaults, which also closes the upgrade prompt.
        _uiState.value = _uiState.value.copy(
            activeAiQuestionId = null,
            isQuestionAiLoading = false,
            questionAiBreakdownText = null,
            questionAiError = null,
            isQuestionAiCached = false,
            showAiProPassUpgrade = false
        )
    }

    fun onRewardedAdUnlocked(
        questionText: String,
        explanationText: String?,
        questionId: Long,
        isHindi: Boolean = false
    ) {
        // The quota is raised before retrying. For example, with limit 1 and usage 1, the limit
        // becomes 3, so the check passes and the request is sent.
        securePreferences?.addAiQuota(2)
        fetchQuestionAiBreakdown(questionText, explanationText, questionId, isHindi)
    }

    suspend fun reportQuestion(
        questionId: Long,
        testId: Long? = null,
        sessionId: Long? = null,
        issueType: String?,
        description: String?
    ): Resource<ReportQuestionResponse> {
        // A null issue type or description is sent as an empty string. Because this is a suspend
        // function, the caller decides which scope it runs in.
        return resultRepository.reportQuestion(questionId, testId, sessionId, issueType.orEmpty(), description.orEmpty())
    }
}
