/*
 * Drives QuizAttemptViewModel over a real QuizAttemptRepository whose SoloTutesApiService is a
 * reflection proxy, and reads uiState after each call. JUnit builds a new instance for each test
 * method, so the counters, switches and saved answers start fresh every time. As a result, every
 * test's first start gets session 501.
 */
package com.example

import com.example.data.model.AttemptQuestion
import com.example.data.model.QuestionsResponse
import com.example.data.model.SaveAnswerRequest
import com.example.data.model.SaveAnswerResponse
import com.example.data.model.StartAttemptResponse
import com.example.data.model.SubmitResponse
import com.example.data.model.TestResultSummary
import com.example.data.remote.SoloTutesApiService
import com.example.data.repository.QuizAttemptRepository
import com.example.ui.screens.quiz.QuizAttemptViewModel
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response
import java.lang.reflect.Proxy

/**
 * The rules of a quiz attempt in QuizAttemptViewModel: when a start runs, the question index
 * bounds, and which id a submit hands on. The server is a fake answering at once, so each call
 * finishes on the test's main thread before it returns.
 */
@RunWith(RobolectricTestRunner::class)
class QuizAttemptViewModelTest {
    /**
     * Counts startAttempt calls. The fake's session id is 500 plus this count, so the third start
     * returns 503.
     */
    private var starts = 0
    private var submits = 0
    private var failQuestions = false
    /**
     * Returned by every submit. Tests reassign it before a submit to choose which result ids, or
     * which error, the view model receives.
     */
    private var submitReply: Response<SubmitResponse> = Response.success(SubmitResponse(success = true))
    /** The answers the fake holds for the attempt; an empty response removes one. */
    private val savedAnswers = mutableMapOf<Long, String>()
    /**
     * A copy of savedAnswers taken at the latest submit. It stays null until a submit reaches the
     * fake.
     */
    private var answersAtSubmit: Map<Long, String>? = null

    /**
     * Any interface method not named in the when throws UnsupportedOperationException, so a call
     * to any other endpoint makes the test fail.
     */
    private val api = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SoloTutesApiService::class.java)) { _, method, args ->
        when (method.name) {
            "startAttempt" -> Response.success(StartAttemptResponse(rawSuccess = true, rawSessionId = 500L + ++starts, rawDurationSeconds = 300L))
            "getAttemptQuestions" -> if (failQuestions) {
                // A 500 reply whose JSON body carries a message. The test expects that message as
                // the view model's error.
                Response.error<QuestionsResponse>(500, "{\"message\":\"Questions unavailable.\"}".toResponseBody())
            } else {
                Response.success(QuestionsResponse(rawSuccess = true, questions = (1..3).map { AttemptQuestion(id = it.toLong(), qno = it) }))
            }
            "saveAnswer" -> (args[0] as SaveAnswerRequest).let {
                if (it.response.isEmpty()) savedAnswers -= it.questionId else savedAnswers[it.questionId] = it.response
                Response.success(SaveAnswerResponse(success = true))
            }
            "submitAttempt" -> submitReply.also { submits++; answersAtSubmit = savedAnswers.toMap() }
            else -> throw UnsupportedOperationException(method.name)
        }
    } as SoloTutesApiService

    private val viewModel = QuizAttemptViewModel(QuizAttemptRepository(api))
    private val state get() = viewModel.uiState.value

    @Test
    fun aQuizStartsOnceUntilALoadFailsOrItIsRestarted() {
        // The first start succeeds (starts becomes 1, session 501), but loading the questions
        // fails, so the view model must drop the session and sessionId reads 0.
        failQuestions = true
        viewModel.initializeQuiz(201)
        assertEquals("Questions unavailable.", state.error)
        assertEquals(0L, state.sessionId)

        failQuestions = false
        // A retry after the failed load starts again, so starts becomes 2 and the session is 502.
        viewModel.initializeQuiz(201)
        assertEquals(2, starts)
        assertEquals(502L, state.sessionId)
        assertNull(state.error)

        // The same quiz, already loaded, must not start a third attempt.
        viewModel.initializeQuiz(201)
        assertEquals(2, starts)

        viewModel.selectAnswer(2, "B")
        viewModel.goToQuestion(2)
        // A restart always starts a new attempt (starts 3, session 503) and discards the answer
        // and position chosen just above.
        viewModel.restartQuiz(201)
        assertEquals(3, starts)
        assertEquals(503L, state.sessionId)
        assertTrue(state.selectedAnswers.isEmpty())
        assertEquals(0, state.currentQuestionIndex)

        // A different quiz id starts its own attempt even though quiz 201 is loaded.
        viewModel.initializeQuiz(202)
        assertEquals(4, starts)
        assertEquals(202L, state.quizId)
    }

    @Test
    fun aClearedAnswerIsLeftUnansweredInTheSubmittedAttempt() {
        viewModel.initializeQuiz(201)
        viewModel.selectAnswer(1, "A")
        viewModel.selectAnswer(2, "B")
        // Clearing sends an empty response, which the fake treats as a removal, so only question
        // 2's answer remains at submit.
        viewModel.clearAnswer(1)
        viewModel.submitQuiz {}
        assertEquals(mapOf(2L to "B"), answersAtSubmit)
    }

    @Test
    fun theQuestionIndexStaysWithinTheQuestions() {
        // No quiz is loaded yet, so there are no questions and moving on leaves the index at 0.
        viewModel.nextQuestion()
        assertEquals(0, state.currentQuestionIndex)

        viewModel.initializeQuiz(201)
        viewModel.previousQuestion()
        assertEquals(0, state.currentQuestionIndex)
        // With three questions the index goes 0, 1, 2, and the third call stays at 2, the last
        // index.
        viewModel.nextQuestion()
        viewModel.nextQuestion()
        viewModel.nextQuestion()
        assertEquals(2, state.currentQuestionIndex)
        // 3 is one past the end and -1 is before the start, so both calls are ignored.
        viewModel.goToQuestion(3)
        viewModel.goToQuestion(-1)
        assertEquals(2, state.currentQuestionIndex)
        viewModel.goToQuestion(0)
        assertEquals(0, state.currentQuestionIndex)
    }

    @Test
    fun submitHandsOnTheFirstPositiveIdAndNothingOnError() {
        val handedOn = mutableListOf<Long>()
        // No attempt has started, so there is no session to submit and the fake's submitAttempt is
        // never called.
        viewModel.submitQuiz { handedOn += it }
        assertEquals(0, submits)

        viewModel.initializeQuiz(201)
        val submitWith = { result: TestResultSummary ->
            submitReply = Response.success(SubmitResponse(success = true, rawResult = result))
            viewModel.submitQuiz { handedOn += it }
        }
        // Traced: session 55 is positive, so 55 is handed on. Session 0 falls through to result id
        // 77. With both 0, the attempt's own session, 501, is used.
        submitWith(TestResultSummary(resultId = 77, rawSessionId = 55))
        submitWith(TestResultSummary(resultId = 77, rawSessionId = 0))
        submitWith(TestResultSummary(resultId = 0, rawSessionId = 0))
        assertEquals(listOf(55L, 77L, 501L), handedOn)
        assertEquals(501L, state.submittedSessionId)

        // A failing submit hands on nothing, shows the message from the body and ends the
        // submitting state.
        submitReply = Response.error(500, "{\"message\":\"Submit failed.\"}".toResponseBody())
        viewModel.submitQuiz { handedOn += it }
        assertEquals(3, handedOn.size)
        assertEquals("Submit failed.", state.error)
        assertFalse(state.isSubmitting)
    }
}
