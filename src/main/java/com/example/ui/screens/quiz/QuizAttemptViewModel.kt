/*
 * Runs one timed quiz attempt for a screen and publishes everything the screen shows as a single
 * QuizAttemptUiState in a StateFlow, where each action replaces the whole state with a copy.
 * initializeQuiz starts a session through the repository and loads its questions, then starts a
 * countdown job that ticks once per second; submit, restart, re-initialization and clearing cancel
 * that job. Selecting or clearing an answer updates the state at once and saves it in the
 * background, and a saved answer may return the correct option and explanation, which are merged
 * into the matching question. Submitting hands the resulting id to a callback. A separate AI
 * breakdown path, limited by a usage quota unless a pro pass is held, fills dialog fields in the
 * same state.
 */
package com.example.ui.screens.quiz

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.DailyStreakManager
import com.example.data.local.SecurePreferences
import com.example.data.model.ReportQuestionResponse
import com.example.data.remote.GroqResult
import com.example.data.remote.GroqService
import com.example.data.repository.QuizAttemptRepository
import com.example.data.repository.Resource
import com.example.data.util.AccessChecker
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The nullable dependencies are optional. Without streakManager no streak activity is recorded.
 * Without securePreferences the quota falls back to 1 allowed and 0 used, and usage is never
 * counted.
 */
class QuizAttemptViewModel(
    private val repository: QuizAttemptRepository,
    private val streakManager: DailyStreakManager? = null,
    private val groqService: GroqService = GroqService(),
    private val accessChecker: AccessChecker? = null,
    private val securePreferences: SecurePreferences? = null
) : ViewModel() {

    private val _uiState = MutableStateFlow(QuizAttemptUiState())
    val uiState: StateFlow<QuizAttemptUiState> = _uiState.asStateFlow()

    /**
     * Holds at most one countdown, because every start or cancel of the timer goes through this
     * field.
     */
    private var timerJob: Job? = null

    fun initializeQuiz(quizId: Long) {
        // Prevent double runs if already initialized
        if (_uiState.value.sessionId != 0L && _uiState.value.quizId == quizId) {
            return
        }
        timerJob?.cancel()

        viewModelScope.launch {
            // sessionId drops to 0 while loading, so answer saves and submit do nothing until the
            // questions have arrived.
            _uiState.value = _uiState.value.copy(isLoading = true, quizId = quizId, sessionId = 0L, error = null)

            // Start the quiz
            when (val startResult = repository.startQuiz(quizId)) {
                is Resource.Success -> {
                    val startData = startResult.data
                    // A missing session id counts as 0 and ends the start with an error.
                    val sessionId = startData.sessionId ?: 0L
                    if (sessionId == 0L) {
                        _uiState.value = _uiState.value.copy(isLoading = false, error = "Could not initialize quiz session.")
                        return@launch
                    }

                    // A non-positive duration falls back to 900 seconds. For example,
                    // durationSeconds 0 gives a 900-second countdown.
                    val duration = if (startData.durationSeconds > 0) startData.durationSeconds else 900L
                    // The title comes from the quiz, else from the test, else a fixed label.
                    val title = startData.quiz?.title ?: startData.test?.title ?: "Quiz Assessment"

                    // Load its questions
                    when (val qResult = repository.getQuestions(sessionId)) {
                        is Resource.Success -> {
                            // sessionId is stored only here, so if the start succeeds but the
                            // questions fail to load, sessionId stays 0 and a retry with the same
                            // quizId is not blocked.
                            _uiState.value = _uiState.value.copy(
                                isLoading = false,
                                sessionId = sessionId,
                                quizId = quizId,
                                quizTitle = title,
                                durationSec = duration,
                                remainingSeconds = duration,
                                questions = qResult.data.questions,
                                currentQuestionIndex = 0
                            )
                            // Trigger timer
                            startTimer(duration)
                        }
                        is Resource.Error -> {
                            _uiState.value = _uiState.value.copy(
                                isLoading = false,
                                error = qResult.message
                            )
                        }
                        is Resource.Loading -> {}
                    }
                }
                is Resource.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = startResult.message
                    )
                }
                is Resource.Loading -> {}
            }
        }
    }

    /**
     * The count lives in a local variable, so passing remainingSeconds resumes where the last run
     * stopped. For example, totalSec 3 emits 2, 1, 0 and then ends, while 0 emits nothing.
     * Reaching zero only ends the loop; it triggers no submit.
     */
    private fun startTimer(totalSec: Long) {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            var time = totalSec
            // isActive lets a cancelled job leave the loop between ticks; delay also ends on
            // cancellation.
            while (isActive && time > 0) {
                delay(1000)
                time--
                _uiState.value = _uiState.value.copy(remainingSeconds = time)
            }
        }
    }

    /**
     * A question keeps only its latest answer. The streak counter is bumped on every call,
     * including when an answer is changed.
     */
    fun selectAnswer(questionId: Long, answer: String) {
        val currentAnswers = _uiState.value.selectedAnswers.toMutableMap()
        currentAnswers[questionId] = answer
        _uiState.value = _uiState.value.copy(selectedAnswers = currentAnswers)

        // Increment daily solved streak questions count
        streakManager?.recordQuestionAttempted()

        // Send sync/save in background
        val sessionId = _uiState.value.sessionId
        // Before a session exists, the choice is kept only locally.
        if (sessionId != 0L) {
            viewModelScope.launch {
                val updatedDetails = repository.saveAnswerWithDetails(sessionId, questionId, answer)
                if (updatedDetails != null) {
                    // rawTrueOption takes priority over rawCorrectAnswer. The questions are
                    // rebuilt only when an answer or a non-blank explanation came back, and a
                    // blank explanation leaves the old one in place.
                    val rawAns = updatedDetails.rawTrueOption ?: updatedDetails.rawCorrectAnswer
                    val exp = updatedDetails.explanation
                    if (rawAns != null || !exp.isNullOrBlank()) {
                        // The state is read again after the suspending save, so answers chosen in
                        // the meantime are not overwritten.
                        val state = _uiState.value
                        val newQuestions = state.questions.map { q ->
                            if (q.id == questionId) {
                                q.copy(
                                    rawTrueOption = rawAns ?: q.rawTrueOption,
                                    rawExplanation = if (!exp.isNullOrBlank()) exp else q.rawExplanation
                                )
                            } else q
                        }
                        _uiState.value = state.copy(questions = newQuestions)
                    }
                }
            }
        }
    }

    /**
     * The answer is removed locally and, as an empty response, from the attempt on the server.
     */
    fun clearAnswer(questionId: Long) {
        val currentAnswers = _uiState.value.selectedAnswers.toMutableMap()
        currentAnswers.remove(questionId)
        _uiState.value = _uiState.value.copy(selectedAnswers = currentAnswers)
        val sessionId = _uiState.value.sessionId
        if (sessionId != 0L) viewModelScope.launch { repository.saveAnswer(sessionId, questionId, "") }
    }

    fun nextQuestion() {
        val state = _uiState.value
        // The index never goes past the last question. With 5 questions, index 4 stays at 4; with
        // no questions, size - 1 is -1 and nothing changes.
        if (state.currentQuestionIndex < state.questions.size - 1) {
            _uiState.value = state.copy(currentQuestionIndex = state.currentQuestionIndex + 1)
        }
    }

    fun previousQuestion() {
        val state = _uiState.value
        if (state.currentQuestionIndex > 0) {
            _uiState.value = state.copy(currentQuestionIndex = state.currentQuestionIndex - 1)
        }
    }

    fun goToQuestion(index: Int) {
        // Indices out of range, including negative ones, are ignored.
        if (index in _uiState.value.questions.indices) {
            _uiState.value = _uiState.value.copy(currentQuestionIndex = index)
        }
    }

    fun submitQuiz(onSubmitted: (Long) -> Unit) {
        val sessionId = _uiState.value.sessionId
        // Blocks submitting without a session and a second submit while one is already running.
        if (sessionId == 0L || _uiState.value.isSubmitting) return

        // The countdown stops before the network call, so no ticks happen while the submission is
        // pending.
        timerJob?.cancel()
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSubmitting = true, error = null)

            when (val result = repository.submitQuiz(sessionId)) {
                is Resource.Success -> {
                    val summary = result.data
                    // The first positive id wins. For example, sessionId 0 with resultId 42 gives
                    // 42, and both being 0 falls back to the local sessionId.
                    val finalId = if (summary.sessionId > 0) summary.sessionId else if (summary.resultId > 0) summary.resultId else sessionId
                    _uiState.value = _uiState.value.copy(
                        isSubmitting = false,
                        submittedSessionId = finalId
                    )
                    // Record daily completion activity
                    streakManager?.recordTestCompleted()

                    // The callback runs only for a positive id. The state and the streak are
                    // updated either way.
                    if (finalId > 0) {
                        onSubmitted(finalId)
                    }
                }
                is Resource.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isSubmitting = false,
                        error = result.message
                    )
                    // The quiz goes on, so its countdown does too.
                    startTimer(_uiState.value.remainingSeconds)
                }
                is Resource.Loading -> {}
            }
        }
    }

    /**
     * The caller must be in a coroutine. The current quizId and sessionId are sent as they are,
     * which is 0 for both before a quiz has loaded.
     */
    suspend fun reportQuestion(questionId: Long, issueType: String?, description: String?): Resource<ReportQuestionResponse> {
        val origin = _uiState.value.quizId
        val sessionId = _uiState.value.sessionId
        return repository.reportQuestion(
            questionId,
            origin,
            sessionId,
            issueType,
            description
        )
    }

    fun fetchAiConceptBreakdown(questionText: String, explanationText: String?, questionId: Long, isHindi: Boolean = false) {
        // A pass from either source lifts the quota.
        val hasPaidPass = accessChecker?.hasProPass() == true || securePreferences?.hasProPass() == true
        val aiAllowedQuota = securePreferences?.getAiAllowedQuota() ?: 1
        val aiUsageCount = securePreferences?.getAiUsageCount() ?: 0

        // Once the limit is reached, the dialog is shown instead of making a request. For example,
        // quota 1 with usage 1 and no pass opens the dialog.
        if (!hasPaidPass && aiUsageCount >= aiAllowedQuota) {
            _uiState.value = _uiState.value.copy(
                aiQuestionId = questionId,
                showAiDialog = true,
                isAiLoading = false,
                aiError = null,
                aiText = null,
                isAiCached = false
            )
            return
        }

        // Old text and errors are cleared and the dialog is hidden before the new request starts.
        _uiState.value = _uiState.value.copy(
            aiQuestionId = questionId,
            isAiLoading = true,
            aiError = null,
            aiText = null,
            showAiDialog = false,
            isAiCached = false
        )
        viewModelScope.launch {
            val langLabel = if (isHindi) "hi" else "en"
            // The "hi" or "en" label picks the language of the generated overview.
            val result = groqService.getOrGenerateAiOverview(
                questionId,
                "quiz_question",
                questionText,
                explanationText,
                langLabel
            )
            when (result) {
                is GroqResult.Success -> {
                    // Increment usage only if NOT a paid pass AND it's NOT a cached response
                    if (!hasPaidPass && !result.isCached) {
                        securePreferences?.incrementAiUsageCount()
                    }
                    _uiState.value = _uiState.value.copy(
                        isAiLoading = false,
                        aiText = result.text,
                        aiError = null,
                        isAiCached = result.isCached
                    )
                }
                is GroqResult.Error -> {
                    // An error and a rate limit are shown in the same way: their message goes into
                    // aiError.
                    _uiState.value = _uiState.value.copy(
                        isAiLoading = false,
                        aiText = null,
                        aiError = result.message,
                        isAiCached = false
                    )
                }
                is GroqResult.RateLimited -> {
                    _uiState.value = _uiState.value.copy(
                        isAiLoading = false,
                        aiText = null,
                        aiError = result.message,
                        isAiCached = false
                    )
                }
            }
        }
    }

    fun dismissAiConceptBreakdown() {
        // Resets every AI field, so the next request starts from a clean dialog state.
        _uiState.value = _uiState.value.copy(
            aiText = null,
            aiError = null,
            aiQuestionId = null,
            isAiLoading = false,
            isAiCached = false,
            showAiDialog = false
        )
    }

    /**
     * Raises the quota and then retries through the same quota check. For example, quota 1 with
     * usage 1 becomes quota 3, so the check passes. Without securePreferences the defaults already
     * allow the request.
     */
    fun onRewardedAdUnlocked(
        questionId: Long,
        questionText: String,
        explanationText: String?,
        isHindi: Boolean = false
    ) {
        securePreferences?.addAiQuota(2) // Unlock 2 more AI uses after watching an ad
        fetchAiConceptBreakdown(questionText, explanationText, questionId, isHindi)
    }

    fun restartQuiz(quizId: Long) {
        timerJob?.cancel()
        // The old state is captured before the reset, because the reset clears sessionId and
        // selectedAnswers.
        val previous = _uiState.value
        _uiState.value = QuizAttemptUiState()
        // The start resumes the open attempt, so the answers given so far are cleared from it first.
        viewModelScope.launch {
            // The clears run one after another, and initializeQuiz starts only after all of them
            // finish. The reset sessionId of 0 keeps initializeQuiz from skipping the restart.
            if (previous.sessionId != 0L) previous.selectedAnswers.keys.forEach { repository.saveAnswer(previous.sessionId, it, "") }
            initializeQuiz(quizId)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // viewModelScope is cancelled when the ViewModel is cleared; the timer is also cancelled
        // here directly.
        timerJob?.cancel()
    }
}
