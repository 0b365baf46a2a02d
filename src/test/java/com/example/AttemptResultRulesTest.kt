/*
 * Checks attempt navigation, the attempt timer, result fallbacks and leaderboard ranking, with a
 * reflective proxy in place of the Retrofit API. Every API method records its name in calls and
 * answers from replies. Each test sets the replies it needs, then counts calls to show what was,
 * or was not, sent. Because replies return at once, the view-model and repository work finishes on
 * the main thread, and state can be read right after each call. The countdown advances only when
 * the main looper's clock is moved.
 */
package com.example

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.SecurePreferences
import com.example.data.local.dao.DemoAttemptDao
import com.example.data.local.dao.SessionDao
import com.example.data.local.entity.ActiveSessionEntity
import com.example.data.local.entity.DemoAttemptEntity
import com.example.data.model.AttemptQuestion
import com.example.data.model.LeaderboardEntry
import com.example.data.model.LeaderboardResponse
import com.example.data.model.QuestionAnalysisItem
import com.example.data.model.QuestionsResponse
import com.example.data.model.ResultDetailResponse
import com.example.data.model.ResultsListResponse
import com.example.data.model.StartAttemptResponse
import com.example.data.model.SubmitResponse
import com.example.data.model.TestItem
import com.example.data.model.TestResultSummary
import com.example.data.model.TestSection
import com.example.data.remote.SoloTutesApiService
import com.example.data.repository.AttemptRepository
import com.example.data.repository.LeaderboardRepository
import com.example.data.repository.Resource
import com.example.data.repository.ResultRepository
import com.example.ui.screens.attempt.AttemptViewModel
import com.example.ui.screens.leaderboard.LeaderboardViewModel
import java.lang.reflect.Proxy
import java.time.Duration
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Response

/**
 * The rules under the attempt, result and leaderboard jobs: AttemptViewModel's navigation across
 * sections and its timer, ResultRepository's demo and fallback paths, LeaderboardViewModel's
 * ranking and synthetic entry. The server is a fake answering at once, so each call finishes on
 * the test's main thread; the timer runs as the main looper's clock is moved.
 */
@RunWith(RobolectricTestRunner::class)
class AttemptResultRulesTest {
    /**
     * Names in call order, with repeats, so count can tell one save from two.
     */
    private val calls = mutableListOf<String>()
    private val replies = mutableMapOf<String, () -> Any?>()

    /**
     * An unlisted method throws UnsupportedOperationException, so an unexpected call fails the
     * test. A reply runs only when the method is invoked, so a reply lambda that throws acts as a
     * network failure for that call alone. Suspend methods reached through the proxy get the reply
     * back directly without suspending, which is why each call completes at once.
     */
    private val api = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SoloTutesApiService::class.java)) { _, method, _ ->
        calls += method.name
        (replies[method.name] ?: throw UnsupportedOperationException(method.name))()
    } as SoloTutesApiService

    /**
     * No session is ever kept or found, so each initializeTest builds its state from the server's
     * startAttempt and question replies.
     */
    private val noSessions = object : SessionDao {
        override suspend fun saveSession(session: ActiveSessionEntity) {}
        override suspend fun getActiveSession(testId: Long): ActiveSessionEntity? = null
        override suspend fun getLatestActiveSession(): ActiveSessionEntity? = null
        override suspend fun deleteSession(sessionId: Long) {}
        override suspend fun clearAllSessions() {}
    }

    /**
     * The body carries {"message": ...}. The tests below show that message surfacing as the
     * Resource.Error text, for example "Result not found."
     */
    private fun <T> error(code: Int, message: String): Response<T> = Response.error(code, "{\"message\":\"$message\"}".toResponseBody())

    /**
     * Only question 2 arrives with a stored answer, "B", so a fresh attempt starts with exactly
     * one response. qno equals the id.
     */
    private fun question(id: Long, section: Int?) = AttemptQuestion(id = id, qno = id.toInt(), title = "Q$id", optionA = "a", optionB = "b", sectionIndex = section, userResponse = "B".takeIf { id == 2L })

    private fun count(name: String) = calls.count { it == name }

    /**
     * saveAnswer always fails with 500, which lets the tests show that local answers survive a
     * failed save. A submit reports session 1.
     */
    private fun attemptViewModel(start: () -> StartAttemptResponse, questions: QuestionsResponse): AttemptViewModel {
        replies["startAttempt"] = { Response.success(start()) }
        replies["getAttemptQuestions"] = { Response.success(questions) }
        replies["saveAnswer"] = { error<Any>(500, "down") }
        replies["submitAttempt"] = { Response.success(SubmitResponse(success = true, rawResult = TestResultSummary(rawSessionId = 1))) }
        return AttemptViewModel(AttemptRepository(api, noSessions))
    }

    /**
     * Moves the main looper's clock and runs any timer posts that fall due. For example, tick(2)
     * after a 3-second start leaves 1 second.
     */
    private fun tick(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun navigationCrossesSectionsByTheirSectionIndexNotTheirPosition() {
        // Sections are matched to questions by section_index, which need not be their position.
        val questions = QuestionsResponse(
            rawSuccess = true,
            sections = listOf(TestSection(5, "Aptitude", 1, 2), TestSection(7, "Awareness", 3, 5)),
            questions = listOf(question(1, 5), question(2, 5), question(3, 7), question(4, 7), question(5, 7))
        )
        val viewModel = attemptViewModel({ StartAttemptResponse(rawSuccess = true, rawSessionId = 9L, rawDurationSeconds = 600L) }, questions)
        viewModel.initializeTest(101)
        val state = { viewModel.uiState.value }
        val at = { Triple(state().selectedSectionIndex, state().currentQuestionIndex, state().currentQuestion?.id) }
        // Question 2's stored answer is loaded into the responses. The first section, which is
        // section 5 with ids 1 and 2, is current.
        assertEquals(mapOf(2L to "B"), state().selectedResponses)
        assertEquals(2, state().currentSectionQuestions.size)

        // prev at the very first question stays put.
        viewModel.prevQuestion()
        assertEquals(Triple(0, 0, 1L), at())
        viewModel.nextQuestion()
        // From question 1, the first next reaches question 2. The second crosses the end of
        // section 5 into section 7 at its first question.
        viewModel.nextQuestion()
        assertEquals(Triple(1, 0, 3L), at())
        // prev at the start of a section goes to the last question of the section before it.
        viewModel.prevQuestion()
        assertEquals(Triple(0, 1, 2L), at())

        viewModel.togglePaletteSheet(true)
        // Question 5 sits at section position 1, index 2 within that section. Jumping there also
        // closes the palette sheet.
        viewModel.goToQuestion(5)
        assertEquals(Triple(1, 2, 5L), at())
        assertFalse(state().showPaletteSheet)
        // next at the last question of the last section does not move; it opens the submit dialog
        // instead.
        viewModel.nextQuestion()
        assertEquals(Triple(1, 2, 5L), at())
        assertTrue(state().showSubmitDialog)

        // Position 2 is out of range with only two sections, so nothing changes.
        viewModel.selectSection(2)
        assertEquals(Triple(1, 2, 5L), at())
        viewModel.selectSection(0)
        assertEquals(Triple(0, 0, 1L), at())
        // Answer question 1 with A and mark it for review, then clear question 2's answer. Exactly
        // two saveAnswer calls result from these steps.
        viewModel.selectOption("A")
        viewModel.toggleMarkForReview()
        viewModel.goToQuestion(2)
        viewModel.clearResponse()
        // A failed save keeps the local answer; the count of unanswered questions follows them.
        assertEquals(mapOf(1L to "A"), state().selectedResponses)
        assertEquals(setOf(1L), state().markedForReview)
        // Five questions minus the one answer left gives 4 unanswered.
        assertEquals(4, state().unansweredCount)
        assertEquals(2, count("saveAnswer"))
    }

    @Test
    fun theTimerRunsFromTheFirstPositiveDurationAndSubmitsOnceAtZero() {
        // A resumed attempt counts down what is left, not the whole duration.
        var start = StartAttemptResponse(rawSuccess = true, rawSessionId = 9L, rawDurationSeconds = 50L, rawTimeRemainingSeconds = 3L)
        val viewModel = attemptViewModel({ start }, QuestionsResponse(rawSuccess = true, questions = listOf(question(1, null))))
        val state = { viewModel.uiState.value }
        viewModel.initializeTest(101)
        assertEquals(3L, state().timeRemainingSeconds)
        // Three seconds minus two ticks leaves 1 second, and nothing has been submitted yet.
        tick(2)
        assertEquals(1L, state().timeRemainingSeconds)
        assertEquals(0, count("submitAttempt"))
        // The tick that reaches zero sets the expired flag and submits once on its own. The reply
        // gives session 1.
        tick(1)
        assertTrue(state().isTimerExpired)
        assertEquals(1, count("submitAttempt"))
        assertEquals(1L, state().submittedResult?.sessionId)
        // Further ticks send nothing more, so expiry submits only once.
        tick(5)
        assertEquals(1, count("submitAttempt"))

        // Without a duration the time remaining counts, then the test's minutes, then 45 minutes.
        start = StartAttemptResponse(rawSuccess = true, rawSessionId = 10L, rawTimeRemainingSeconds = 50L)
        // No duration is given, so the resumed attempt counts the 50 seconds it has left.
        viewModel.initializeTest(101, resumeAttemptId = 10L)
        assertEquals(50L, state().timeRemainingSeconds)
        // No duration and no remaining time: the test's 2 minutes give 120 seconds.
        start = StartAttemptResponse(rawSuccess = true, rawSessionId = 11L, test = TestItem(id = 101, title = "Mock", duration = 2))
        viewModel.initializeTest(101)
        assertEquals(120L, state().timeRemainingSeconds)
        // A submit by hand stops the countdown: nothing is submitted again when the time is gone.
        viewModel.submitExam()
        // After a submit by hand, 200 more seconds pass without another submit, so the count stays
        // at 2.
        tick(200)
        assertEquals(2, count("submitAttempt"))
        // Nothing at all is given, so the default applies: 45 × 60 = 2700 seconds.
        start = StartAttemptResponse(rawSuccess = true, rawSessionId = 12L)
        viewModel.initializeTest(101)
        assertEquals(2700L, state().timeRemainingSeconds)
    }

    @Test
    fun aDemoAccountReadsItsLocalAttemptsWithoutTheServer() {
        // A local demo row for session 9 with an empty title and marks "3.00".
        val local = DemoAttemptEntity(localId = 3, testId = 101, testTitle = "", sessionId = 9, marks = "3.00", totalQuestions = 5, correct = 3, incorrect = 1, unanswered = 1)
        val dao = object : DemoAttemptDao {
            override suspend fun insertDemoAttempt(attempt: DemoAttemptEntity) = 0L
            override suspend fun getDemoAttemptByTestId(testId: Long) = null
            override suspend fun getDemoAttemptBySession(sessionId: Long) = local.takeIf { it.sessionId == sessionId }
            override suspend fun getUnsyncedDemoAttempts() = listOf(local)
            override suspend fun getAllDemoAttempts() = listOf(local)
            override fun getAllDemoAttemptsFlow() = flowOf(listOf(local))
            override suspend fun markSynchronized(localId: Long, syncTimestamp: Long) {}
            override suspend fun markSyncFailed(localId: Long, error: String, syncTimestamp: Long) {}
            override suspend fun deleteDemoAttempt(localId: Long) {}
            override suspend fun clearAllDemoAttempts() {}
        }
        // Setting the demo flag routes ResultRepository's reads to the DAO for sessions the device
        // holds.
        val prefs = SecurePreferences(ApplicationProvider.getApplicationContext())
        prefs.setDemoAccount(true)
        val repository = ResultRepository(api, prefs, dao)
        // The server replies are errors, so any result that succeeds here must have come from the
        // DAO.
        replies["getResultDetail"] = { error<ResultDetailResponse>(404, "Result not found.") }
        replies["getAttemptQuestions"] = { error<QuestionsResponse>(404, "Attempt not found.") }
        replies["getAttemptQuestionsByPath"] = replies["getAttemptQuestions"]!!

        // History comes from the DAO row. studentId is -1, the session and test ids come from the
        // row, and the blank stored title becomes "Demo Practice Assessment".
        val history = (runBlocking { repository.getResults() } as Resource.Success).data.single()
        assertEquals(listOf(-1L, 9L, 101L), listOf(history.studentId, history.sessionId, history.testId))
        assertEquals("Demo Practice Assessment" to "3.00", history.testTitle to history.marks)
        val detail = (runBlocking { repository.getResultDetail(9) } as Resource.Success).data.summary!!
        // A local detail reports rank 1 and percentile "100.0", and no API method is called at any
        // point.
        assertEquals(1 to "100.0", detail.rank to detail.percentile)
        assertTrue(calls.isEmpty())
        // A session the device does not hold goes to the server.
        assertEquals(Resource.Error("Result not found."), runBlocking { repository.getResultDetail(10) })
    }

    @Test
    fun aResultWithoutAnalysisIsFilledFromTheAttemptsQuestions() {
        // Built on the API alone, so every read here goes through the proxy.
        val repository = ResultRepository(api)
        val questions = QuestionsResponse(rawSuccess = true, questions = listOf(question(1, 0), question(2, 0)))
        val detail = ResultDetailResponse(success = true, result = TestResultSummary(rawSessionId = 9, testTitle = "Mock", marks = "4.00"))
        val detailOf = { runBlocking { repository.getResultDetail(9) } }
        replies["getResultDetail"] = { Response.success(detail) }
        // getAttemptQuestions returns no questions, so the analysis ids 1 and 2 can only have come
        // from the by-path reply.
        replies["getAttemptQuestions"] = { Response.success(QuestionsResponse(rawSuccess = true)) }
        replies["getAttemptQuestionsByPath"] = { Response.success(questions) }

        val filled = (detailOf() as Resource.Success).data
        assertEquals("Mock" to "4.00", filled.summary?.testTitle to filled.summary?.marks)
        assertEquals(listOf(1L, 2L), filled.analysis.map { it.id })
        // Question 1 has no answer, so its option is ""; question 2 carries B.
        assertEquals(listOf("", "B"), filled.analysis.map { it.resolvedUserOption })

        // If the question fetch throws, the detail is returned exactly as the server sent it.
        replies["getAttemptQuestionsByPath"] = { throw RuntimeException("offline") }
        assertEquals(Resource.Success(detail), detailOf())

        // Without the detail, the questions alone make a result with no marks.
        replies["getResultDetail"] = { error<ResultDetailResponse>(500, "Result engine down.") }
        replies["getAttemptQuestionsByPath"] = { Response.success(questions) }
        // Without the detail, the summary is assembled from defaults and the questions. The title
        // is "Quiz Assessment Result" and marks are "0.00". The total is 2, counted from the
        // questions, and session 9 is the one requested.
        val built = (detailOf() as Resource.Success).data
        assertEquals(listOf("Quiz Assessment Result", "0.00", "2", "9"), built.summary!!.let { listOf(it.testTitle, it.marks, "${it.totalQuestions}", "${it.sessionId}") })
        assertEquals(2, built.analysis.size)

        // With no detail and no questions, the server's message becomes the error.
        replies["getAttemptQuestionsByPath"] = { Response.success(QuestionsResponse(rawSuccess = true)) }
        assertEquals(Resource.Error("Result engine down."), detailOf())
        // A thrown exception becomes "Network error: " followed by its message.
        replies["getResultDetail"] = { throw RuntimeException("offline") }
        assertEquals(Resource.Error("Network error: offline"), detailOf())
    }

    @Test
    fun theCorrectOptionIsFoundUnderAnyAnswerKeyAndByItsFullText() {
        // rawAns "B" resolves directly. With rawAns null, rawCorrectAnswer may be an option's text
        // ("Optics" matches B) or a key such as "option_b".
        val question = AttemptQuestion(id = 1, qno = 1, optionA = "Mechanics", optionB = "Optics", rawAns = "B")
        assertEquals("B", question.resolvedCorrectOption)
        assertTrue(question.copy(rawAns = null, rawCorrectAnswer = "Optics").isOptionCorrect("B"))
        assertEquals("B", question.copy(rawAns = null, rawCorrectAnswer = "option_b").resolvedCorrectOption)
        // The analysis item resolves the answer to the option's text rather than its letter.
        val analysed = QuestionAnalysisItem(rawOptionA = "Mechanics", rawOptionB = "Optics", rawCorrectAnswer = "Optics")
        assertEquals("Optics", analysed.getResolvedCorrectOptionText())
    }

    /**
     * Marks are a tenth of the percentile. A null rank leaves the view model to assign one.
     */
    private fun entry(id: Long, percentile: Double, rank: Int? = null, isCurrentUser: Boolean = false) =
        LeaderboardEntry(studentId = id, name = "S$id", marks = percentile / 10, rank = rank, rawPercentile = percentile, isCurrentUser = isCurrentUser)

    @Test
    fun theLeaderboardRanksByPercentileAndFindsOrBuildsTheStudentsEntry() {
        // The student's own result: 2 of 5 correct, server rank 30, percentile "40.0".
        val mine = TestResultSummary(rawSessionId = 9, testId = 101, testTitle = "Mock", marks = "2.00", totalQuestions = 5, correct = 2, rank = 30, percentile = "40.0")
        var results = listOf(mine)
        var board = LeaderboardResponse(success = true)
        replies["getResults"] = { Response.success(ResultsListResponse(success = true, results = results)) }
        replies["getLeaderboard"] = { Response.success(board) }
        val viewModel = LeaderboardViewModel(LeaderboardRepository(api), ResultRepository(api))
        val state = { viewModel.uiState.value }

        // Rows come in any order; 24 others and the student, who is 23rd by percentile.
        val others = (1L..24L).map { entry(it, percentile = (it * 37 % 100).toDouble()) }
        val sortedOthers = others.sortedByDescending { it.rawPercentile as Double }
        // Half a point below the 22nd best, at index 21, stays above the 23rd best, because the
        // percentiles are distinct integers. That makes the student 23rd of 25.
        board = LeaderboardResponse(success = true, topStudents = others + entry(99, sortedOthers[21].rawPercentile as Double - 0.5, isCurrentUser = true))
        viewModel.selectTest(101)
        // Only the top 20 are shown. They are ranked 1 to 20 by percentile whatever order the rows
        // arrived in, so the student at 23 falls outside.
        assertEquals(20, state().topRankings.size)
        assertEquals(sortedOthers.take(20).map { it.studentId }, state().topRankings.map { it.studentId })
        assertEquals((1..20).toList(), state().topRankings.map { it.rank })
        assertFalse(state().isCurrentUserInTop20)
        assertEquals(99L to 23, state().currentUserRank?.let { it.studentId to it.rank })

        // The server's own entry without a rank borrows it from the ranked rows.
        board = board.copy(userRank = LeaderboardEntry(studentId = 99, name = "Me"))
        // The server's userRank has no rank. Its name "Me" is kept, and rank 23 comes from the
        // ranked rows.
        viewModel.selectTest(101)
        assertEquals("Me" to 23, state().currentUserRank?.let { it.name to it.rank })

        // Not among the rows at all: the entry is built from the student's own result.
        board = LeaderboardResponse(success = true, topStudents = others)
        viewModel.selectTest(101)
        val built = state().currentUserRank!!
        // Built from the result: rank 30, percentile "40.0", marks "2.00", and accuracy 2 correct
        // of 5 × 100 = 40.0.
        assertEquals(listOf<Any?>(30, "40.0", "2.00", 40.0, true), listOf(built.rank, built.percentile, built.marks, built.accuracy, built.isCurrentUser))

        // A failed load of a test with the student's result shows their own entry alone, as a quiz.
        replies["getLeaderboard"] = { Response.error<LeaderboardResponse>(404, "{}".toResponseBody()) }
        // A 404 for test 101, which has the student's result, gives quiz mode with no error and
        // the student's own entry at rank 30.
        viewModel.selectTest(101)
        assertTrue(state().topRankings.isEmpty())
        assertTrue(state().isQuizMode)
        assertNull(state().errorMessage)
        assertEquals(30, state().currentUserRank?.rank)
        // Any other failure of a test with no result of the student's is shown as an error.
        viewModel.loadLeaderboard(555, "Mock 2")
        assertEquals("Could not load leaderboard (404).", state().errorMessage)

        // No attempts: nothing to choose, unless the route asked for a test, which is put first.
        results = emptyList()
        // With no attempts, the empty flag is set and nothing is selected.
        viewModel.loadUserAttemptedTests()
        assertTrue(state().hasNoAttemptedTests)
        assertNull(state().selectedTestId)
        results = listOf(mine)
        // The route asks for 202, which the student has not attempted. It is put first and
        // selected, with a title made from its id.
        viewModel.loadUserAttemptedTests(202)
        assertEquals(listOf(202L, 101L), state().attemptedTests.map { it.testId })
        assertEquals(202L to "Assessment #202", state().selectedTestId to state().selectedTestTitle)
    }
}
