package com.example.ui.screens.quiz

import com.example.data.model.AttemptQuestion

/**
 * State of one quiz attempt, read and copied by [QuizAttemptViewModel]. Every field has a
 * default, so QuizAttemptUiState() is the empty state that restartQuiz goes back to.
 *
 * @property sessionId Server session of the attempt; 0 means no session has started.
 * @property quizId Quiz being attempted, also sent as the origin of a question report.
 * @property quizTitle Title from the start response.
 * @property durationSec Total time allowed, in seconds.
 * @property remainingSeconds Seconds left on the countdown.
 * @property questions Questions of the session, merged with the answers and explanations the
 * save calls return.
 * @property currentQuestionIndex Index into [questions] of the question shown.
 * @property selectedAnswers The local answer per question id.
 * @property isSubmitting True while a submit is in flight; a second submit is ignored.
 * @property submittedSessionId Id handed on after a successful submit; 0 before that.
 * @property isLoading True while the session and its questions load.
 * @property error Message of the last failed start, load or submit.
 * @property aiQuestionId Question whose AI concept breakdown is shown or asked for.
 * @property showAiDialog True when the free AI quota is used up and the quota dialog is shown.
 * @property isAiLoading True while the AI breakdown is requested.
 * @property aiText The AI breakdown text.
 * @property aiError Message of a failed or rate-limited AI request.
 * @property isAiCached True when the AI breakdown came from the cache.
 */
data class QuizAttemptUiState(
    val sessionId: Long = 0L,
    val quizId: Long = 0L,
    val quizTitle: String = "",
    val durationSec: Long = 0L,
    val remainingSeconds: Long = 0L,
    val questions: List<AttemptQuestion> = emptyList(),
    val currentQuestionIndex: Int = 0,
    val selectedAnswers: Map<Long, String> = emptyMap(),
    val isSubmitting: Boolean = false,
    val submittedSessionId: Long = 0L,
    val isLoading: Boolean = false,
    val error: String? = null,
    val aiQuestionId: Long? = null,
    val showAiDialog: Boolean = false,
    val isAiLoading: Boolean = false,
    val aiText: String? = null,
    val aiError: String? = null,
    val isAiCached: Boolean = false
)
