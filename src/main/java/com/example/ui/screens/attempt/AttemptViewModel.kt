/*
 * Drives one timed test attempt for the attempt screen by keeping all screen state in a single
 * immutable AttemptUiState that every action replaces with a copy. initializeTest must run first:
 * it may stop early when a result for the test already exists, otherwise it starts or resumes a
 * session, loads its questions and sections, picks a countdown length and starts the timer. The
 * selection, navigation and review methods then edit that state, with answers also saved to the
 * repository in the background. Submission happens either on request or when the countdown reaches
 * zero, and both paths go through submitExam.
 */
package com.example.ui.screens.attempt

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.data.local.DailyStreakManager
import com.example.data.model.ReportQuestionResponse
import com.example.data.repository.AttemptRepository
import com.example.data.repository.Resource
import com.example.data.repository.ResultRepository
import com.example.data.repository.TestRepository
import com.example.data.util.AccessChecker
import com.example.ui.components.getTestDurationInSeconds

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The optional dependencies may be null: without resultRepository the already-attempted check is
 * skipped, without accessChecker every matching error counts as a paywall, without testRepository
 * the duration fallback becomes 0, and without streakManager no streak is recorded.
 */
class AttemptViewModel(
    private val attemptRepository: AttemptRepository,
    private val resultRepository: ResultRepository? = null,
    private val accessChecker: AccessChecker? = null,
    private val testRepository: TestRepository? = null,
    private val streakManager: DailyStreakManager? = null
) : ViewModel() {

    /**
     * Single source of truth for the screen; every method reads the current value and writes back
     * a copy, so collectors of uiState see each change as a new value.
     */
    private val _uiState = MutableStateFlow(AttemptUiState())
    val uiState: StateFlow<AttemptUiState> = _uiState.asStateFlow()

    /**
     * Holds at most one running countdown, so startTimer and submitExam can cancel it before a new
     * one starts or a submission begins.
     */
    private var timerJob: Job? = null

    /**
     * A positive resumeAttemptId both skips the already-attempted check and overrides the session
     * id returned by the server.
     */
    fun initializeTest(testId: Long, resumeAttemptId: Long? = null) {
        viewModelScope.launch {
            // Resets the flags from any earlier call so a previous paywall, error or
            // already-attempted state does not carry into this load.
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                testId = testId,
                isAlreadyAttempted = false,
                existingResultSessionId = null,
                isPaywallLocked = false,
                errorMessage = null
            )
            
            // For a fresh start, check whether this test already has a submitted result
            if (resumeAttemptId == null && resultRepository != null) {
                // Any exception from the results lookup is swallowed, so a failing results call
                // never blocks starting the test.
                try {
                    val resultsRes = resultRepository.getResults()
                    if (resultsRes is Resource.Success) {
                        // Uses the first stored result whose testId matches; the user is then sent
                        // to that result's session instead of a new attempt.
                        val existingForThisTest = resultsRes.data.find { it.testId == testId }
                        if (existingForThisTest != null) {
                            // Existing attempt found: flag it instead of starting a new attempt
                            _uiState.value = _uiState.value.copy(
                                isLoading = false,
                                testTitle = existingForThisTest.testTitle,
                                isAlreadyAttempted = true,
                                existingResultSessionId = existingForThisTest.sessionId
                            )
                            // Returns before startOrResumeTest, so no session is created and no
                            // timer runs for an already attempted test.
                            return@launch
                        }
                    }
                } catch (e: Exception) {
                    // Ignore exception and proceed to start test
                }
            }

            when (val startRes = attemptRepository.startOrResumeTest(testId)) {
                is Resource.Success -> {
                    val startData = startRes.data
                    // Example: resumeAttemptId 0 is ignored because it is not positive, so a start
                    // response with sessionId 17 gives 17; if both are missing the id becomes 0.
                    val sessionId = resumeAttemptId?.takeIf { it > 0L } ?: startData?.sessionId ?: 0L
                    // A missing title in the start response falls back to a fixed default title.
                    val testTitle = startData?.test?.title ?: "SoloTutes Exam"
                    // Fall back to the test detail when the start response has no usable duration
                    val testDuration = startData?.test?.duration?.takeIf { it > 0 }
                        ?: ((testRepository?.getTestDetail(testId) as? Resource.Success)?.data?.duration ?: 0)
                    
                    // Order of precedence: raw time remaining, so a resumed attempt keeps only what
                    // is left, then raw duration, then the test duration converted by
                    // getTestDurationInSeconds, then 45 * 60 = 2700 seconds. Each step is used only
                    // when it is positive.
                    val serverDurationSeconds = startData?.rawTimeRemainingSeconds?.takeIf { it > 0 }
                        ?: startData?.rawDurationSeconds?.takeIf { it > 0 }
                        ?: if (testDuration > 0) getTestDurationInSeconds(testDuration) else 45 * 60L
                    
                    // Fetch questions for the session
                    when (val questionsRes = attemptRepository.getQuestions(sessionId)) {
                        is Resource.Success -> {
                            // Questions keep their own sectionIndex, and the section-based
                            // navigation below groups allQuestions by matching that value against
                            // sections.
                            val qData = questionsRes.data
                            val questions = qData.questions
                            val sections = qData.sections

                            // Stops with an error and without starting the timer, so an empty test
                            // never counts down or auto-submits.
                            if (questions.isEmpty()) {
                                _uiState.value = _uiState.value.copy(
                                    isLoading = false,
                                    errorMessage = "No assessment questions found for this test. Please try again or contact support."
                                )
                                return@launch
                            }

                            // Initialize responses from any pre-answered questions in the payload
                            val initialResponses = mutableMapOf<Long, String>()
                            // Only non-blank responses are restored, so a question stored with an
                            // empty or whitespace answer shows as unanswered.
                            for (q in questions) {
                                if (!q.userResponse.isNullOrBlank()) {
                                    initialResponses[q.id] = q.userResponse
                                }
                            }

                            // Both indices are reset to 0, so even a resumed attempt opens on the
                            // first question of the first section.
                            _uiState.value = _uiState.value.copy(
                                isLoading = false,
                                sessionId = sessionId,
                                testTitle = testTitle,
                                sections = sections,
                                allQuestions = questions,
                                selectedSectionIndex = 0,
                                currentQuestionIndex = 0,
                                selectedResponses = initialResponses,
                                timeRemainingSeconds = serverDurationSeconds
                            )

                            // Start exam countdown
                            startTimer()
                        }
                        is Resource.Error -> {
                            // Clears the loading state and shows the message; the timer is not
                            // started.
                            _uiState.value = _uiState.value.copy(
                                isLoading = false,
                                errorMessage = questionsRes.message
                            )
                        }
                        else -> {}
                    }
                }
                is Resource.Error -> {
                    // An error counts as a paywall only when the user has no active pass and the
                    // message contains one of these words in any case. A null accessChecker makes
                    // the comparison with true fail, so the word check alone decides.
                    val isPaywallError = accessChecker?.hasActivePass() != true && (
                        startRes.message.contains("PAYWALL_LOCKED", ignoreCase = true) ||
                        startRes.message.contains("paywall", ignoreCase = true) ||
                        startRes.message.contains("403", ignoreCase = true) ||
                        startRes.message.contains("forbidden", ignoreCase = true) ||
                        startRes.message.contains("restricted", ignoreCase = true) ||
                        startRes.message.contains("enroll", ignoreCase = true) ||
                        startRes.message.contains("access", ignoreCase = true)
                    )
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        isPaywallLocked = isPaywallError,
                        errorMessage = if (isPaywallError) {
                            // Example: "PAYWALL_LOCKED: Buy a pass" is shown as "Buy a pass";
                            // messages without that prefix only lose surrounding spaces.
                            startRes.message.removePrefix("PAYWALL_LOCKED:").trim()
                        } else startRes.message
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * Cancelling first keeps a repeated initializeTest from running two countdowns that would each
     * subtract a second per tick.
     */
    private fun startTimer() {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            // If the starting value is already 0 or less the loop never runs, so nothing expires
            // or submits.
            while (_uiState.value.timeRemainingSeconds > 0) {
                delay(1000L)
                // Each tick reads the latest state, so other updates made between ticks are kept
                // when the new time is written.
                val current = _uiState.value.timeRemainingSeconds - 1
                _uiState.value = _uiState.value.copy(timeRemainingSeconds = current)

                // Example: starting at 3 seconds, ticks write 2, 1 and 0, and on 0 the attempt is
                // marked expired and submitted.
                if (current == 0L) {
                    _uiState.value = _uiState.value.copy(isTimerExpired = true)
                    // submitExam cancels this same job, but its submission runs in its own
                    // coroutine, and the break ends the loop either way.
                    submitExam()
                    break
                }
            }
        }
    }

    fun selectSection(index: Int) {
        // Out-of-range indices are ignored, so selectedSectionIndex always points into sections.
        if (index < 0 || index >= _uiState.value.sections.size) return
        _uiState.value = _uiState.value.copy(
            selectedSectionIndex = index,
            currentQuestionIndex = 0
        )
    }

    fun toggleLanguage() {
        val current = _uiState.value.selectedLanguage
        // Cycles BILINGUAL to EN to HI and back; any other value, including an unexpected one,
        // returns to BILINGUAL.
        val next = when (current) {
            "BILINGUAL" -> "EN"
            "EN" -> "HI"
            else -> "BILINGUAL"
        }
        _uiState.value = _uiState.value.copy(selectedLanguage = next)
    }

    fun selectOption(optionLetter: String) {
        val question = _uiState.value.currentQuestion ?: return
        // Works on a copy so the previous state object is left unchanged and the new map yields a
        // state that differs from the old one.
        val currentResponses = _uiState.value.selectedResponses.toMutableMap()
        // Replaces any earlier answer for this question; there is one answer per question id.
        currentResponses[question.id] = optionLetter

        _uiState.value = _uiState.value.copy(selectedResponses = currentResponses)

        // Update daily streak records
        streakManager?.recordQuestionAttempted()

        // Save answer instantly in the background
        val sessionId = _uiState.value.sessionId ?: return
        // Fire and forget: the local answer is already shown and the save result is ignored, so a
        // failed save is not reported to the user.
        viewModelScope.launch {
            attemptRepository.saveAnswer(sessionId, question.id, optionLetter)
        }
    }

    /**
     * Removes the local answer and sends an empty string as the saved answer for this question.
     */
    fun clearResponse() {
        val question = _uiState.value.currentQuestion ?: return
        val currentResponses = _uiState.value.selectedResponses.toMutableMap()
        currentResponses.remove(question.id)

        _uiState.value = _uiState.value.copy(selectedResponses = currentResponses)

        val sessionId = _uiState.value.sessionId ?: return
        viewModelScope.launch {
            // Skipped when there is no session, in which case only the local state changes.
            attemptRepository.saveAnswer(sessionId, question.id, "")
        }
    }

    /**
     * Review marks live only in the state and are not sent to the repository.
     */
    fun toggleMarkForReview() {
        val question = _uiState.value.currentQuestion ?: return
        val currentReviews = _uiState.value.markedForReview.toMutableSet()
        if (currentReviews.contains(question.id)) {
            currentReviews.remove(question.id)
        } else {
            currentReviews.add(question.id)
        }
        _uiState.value = _uiState.value.copy(markedForReview = currentReviews)
    }

    /**
     * Example: in a five-question section, index 3 moves to 4, while index 4 moves to the first
     * question of the next section or, in the last section, opens the submit dialog.
     */
    fun nextQuestion() {
        val nextIdx = _uiState.value.currentQuestionIndex + 1
        val sectionQuestionsCount = _uiState.value.currentSectionQuestions.size
        if (nextIdx < sectionQuestionsCount) {
            _uiState.value = _uiState.value.copy(currentQuestionIndex = nextIdx)
        } else {
            // Auto jump to next section or ask to submit
            val nextSecIdx = _uiState.value.selectedSectionIndex + 1
            if (nextSecIdx < _uiState.value.sections.size) {
                _uiState.value = _uiState.value.copy(
                    selectedSectionIndex = nextSecIdx,
                    currentQuestionIndex = 0
                )
            } else {
                // Already at last question of last section
                showSubmitDialog(true)
            }
        }
    }

    /**
     * At the first question of the first section nothing changes.
     */
    fun prevQuestion() {
        val prevIdx = _uiState.value.currentQuestionIndex - 1
        if (prevIdx >= 0) {
            _uiState.value = _uiState.value.copy(currentQuestionIndex = prevIdx)
        } else {
            // Auto jump to prev section last question
            val prevSecIdx = _uiState.value.selectedSectionIndex - 1
            if (prevSecIdx >= 0) {
                // The previous section's length is counted from allQuestions by its sectionIndex
                // value; with three questions the index becomes 2, and with none it stays 0.
                val prevSecIndex = _uiState.value.sections[prevSecIdx].sectionIndex
                val prevSecCount = _uiState.value.allQuestions.filter { it.sectionIndex == prevSecIndex }.size
                _uiState.value = _uiState.value.copy(
                    selectedSectionIndex = prevSecIdx,
                    currentQuestionIndex = (prevSecCount - 1).coerceAtLeast(0)
                )
            }
        }
    }

    /**
     * Looks up by question number rather than by position, and does nothing if no question has
     * that number.
     */
    fun goToQuestion(qno: Int) {
        val question = _uiState.value.allQuestions.find { it.qno == qno } ?: return
        // Find section index of this question and navigate
        val secIndex = question.sectionIndex
        if (secIndex != null) {
            // Maps the question's sectionIndex value to its position in sections, then finds the
            // question's position inside that section.
            val secIdx = _uiState.value.sections.indexOfFirst { it.sectionIndex == secIndex }
            if (secIdx >= 0) {
                val questionsInSec = _uiState.value.allQuestions.filter { it.sectionIndex == secIndex }
                val qIndexInSec = questionsInSec.indexOfFirst { it.id == question.id }
                _uiState.value = _uiState.value.copy(
                    selectedSectionIndex = secIdx,
                    currentQuestionIndex = qIndexInSec.coerceAtLeast(0),
                    showPaletteSheet = false
                )
                // Closing the palette sheet in the same update lets a jump made from the palette
                // also dismiss it.
                return
            }
        }

        // Fallback to sequential index search across all questions
        val indexInAll = _uiState.value.allQuestions.indexOfFirst { it.id == question.id }
        // Used when the question has no section or its section is not in the list; only the
        // question index changes, and the selected section stays as it is.
        if (indexInAll >= 0) {
            _uiState.value = _uiState.value.copy(
                currentQuestionIndex = indexInAll,
                showPaletteSheet = false
            )
        }
    }

    fun showSubmitDialog(show: Boolean) {
        _uiState.value = _uiState.value.copy(showSubmitDialog = show)
    }

    fun togglePaletteSheet(show: Boolean) {
        _uiState.value = _uiState.value.copy(showPaletteSheet = show)
    }

    /**
     * Without a session id this does nothing, so a submit before initialization has finished is
     * ignored.
     */
    fun submitExam() {
        val sessionId = _uiState.value.sessionId ?: return
        // Stops the countdown before submitting so it cannot tick or trigger a second submission
        // while the request runs.
        timerJob?.cancel()

        viewModelScope.launch {
            // Hides the dialog and raises isSubmitting before the network call so the screen can
            // show progress.
            _uiState.value = _uiState.value.copy(isSubmitting = true, showSubmitDialog = false)
            when (val submitRes = attemptRepository.submitAttempt(sessionId)) {
                is Resource.Success -> {
                    // The result is placed in the state for the screen to handle, and the streak
                    // is recorded only after a successful submission.
                    _uiState.value = _uiState.value.copy(
                        isSubmitting = false,
                        submittedResult = submitRes.data
                    )
                    // Record daily streak completion
                    streakManager?.recordTestCompleted()
                }
                is Resource.Error -> {
                    // On failure the error is shown and isSubmitting is cleared, while the
                    // countdown that was cancelled above stays stopped.
                    _uiState.value = _uiState.value.copy(
                        isSubmitting = false,
                        errorMessage = submitRes.message
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * Runs in the caller's coroutine and returns the repository result directly, with no change to
     * the screen state.
     */
    suspend fun reportQuestion(
        questionId: Long,
        issueType: String,
        description: String
    ): Resource<ReportQuestionResponse> {
        // testId and sessionId are read from the state when the call is made, so a report made
        // before initialization sends whatever values the state holds at that moment.
        return attemptRepository.reportQuestion(
            questionId = questionId,
            testId = _uiState.value.testId,
            sessionId = _uiState.value.sessionId,
            issueType = issueType,
            description = description
        )
    }

    /**
     * Stops the countdown when the ViewModel is cleared so no further ticks or automatic
     * submission follow.
     */
    override fun onCleared() {
        super.onCleared()
        timerJob?.cancel()
    }
}
