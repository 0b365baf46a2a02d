package com.example

import android.os.Looper
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.example.stubs.StubBackend
import com.example.ui.screens.attempt.AttemptViewModel
import java.time.Duration
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The attempt, result, results-history and leaderboard jobs, from Home against the backend
 * stand-in; the AI breakdown without a key (the AI settings are given only to AiExplanationTest).
 */
@RunWith(RobolectricTestRunner::class)
class AttemptResultTest {
    private val stub = StubBackendRule()
    private val compose = appComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /** Opens the free test's detail from the Tests list and starts it. */
    private fun startFreeTest() {
        compose.openFromHome("Tests")
        compose.waitForText("Free Tests")
        // The free tab leaves the one free test alone at the top of the list; it is tapped once
        // the paid ones have gone.
        compose.onNodeWithText("Free Tests").performClick()
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText("UNLOCK", substring = true).fetchSemanticsNodes().isEmpty() &&
                compose.onAllNodesWithText("SSC CGL Free Mock Test 1", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
        // Lets the list settle where the filter moved the test before it is tapped.
        compose.mainClock.advanceTimeBy(1_000)
        compose.onNodeWithText("SSC CGL Free Mock Test 1").performClick()
        compose.waitForText("Start Test")
        compose.onNode(hasText("Start Test") and hasClickAction()).performClick()
    }

    @Test
    fun takeATestAcrossItsSectionsToItsResult() {
        startFreeTest()
        compose.waitForText("Question 1 of 5 · Quantitative Aptitude")
        compose.onNodeWithText("200 का 15% कितना है?").assertExists()
        compose.onNodeWithText("B. 30").performClick()
        compose.onNodeWithText("Mark for review").performClick()
        compose.waitForText("Answered 1 · Marked 1 · Unanswered 4")
        compose.onNodeWithText("Report question").performClick()
        compose.onNodeWithText("Send").performClick()
        compose.waitForText("Thanks! Report #1 was recorded.")
        assertEquals(1001L to 101L, stub.backend.questionReports.single().let { it.questionId to it.testId })
        compose.onNodeWithText("Close").performClick()

        // Bilingual, then English, then Hindi.
        compose.onNodeWithText("BILINGUAL").performClick()
        compose.waitForText("EN")
        compose.onNodeWithText("200 का 15% कितना है?").assertDoesNotExist()
        compose.onNodeWithText("EN").performClick()
        compose.waitForText("HI")
        compose.onNodeWithText("What is 15% of 200?").assertDoesNotExist()
        compose.onNodeWithText("200 का 15% कितना है?").assertExists()
        compose.onNodeWithText("HI").performClick()
        compose.onNodeWithText("Palette").performClick()
        compose.waitForText("Q1 ✓ ★")
        compose.onNodeWithText("Q4").performClick()
        compose.waitForText("Question 4 of 5 · General Awareness")
        compose.onNodeWithText("C. Canberra / कैनबरा").performClick()
        compose.onNodeWithText("Next").performClick()
        compose.waitForText("Question 5 of 5 · General Awareness")
        compose.onNodeWithText("B. Mars / मंगल").performClick()
        compose.waitForText("Clear response")
        compose.onNodeWithText("Clear response").performClick()
        compose.waitForText("Answered 2 · Marked 1 · Unanswered 3")
        // Each answer is saved on the server as it is given (and the cleared one removed).
        compose.waitUntil(10_000) { stub.backend.savedAnswers(101) == mapOf(1001L to "B", 1004L to "C") }
        compose.onNodeWithText("Next").performClick()
        compose.waitForText("Answered 2 of 5, 3 unanswered, 1 marked for review.")
        compose.onNodeWithText("Submit").performClick()
        // The stand-in scores the answers it saved.
        compose.waitForText("Correct 2 · Wrong 0 · Unanswered 3 of 5")
        compose.onNodeWithText("Score: 2.00").assertExists()
        compose.onNodeWithText("B. 30 ✓ (your answer)").assertExists()
    }

    @Test
    fun theTestIsSubmittedWhenItsTimeRunsOut() {
        startFreeTest()
        compose.waitForText("10:00")
        // Ten minutes pass on the server and on the device, whose countdown then submits.
        val later = System.currentTimeMillis() + 601_000
        stub.backend.clock = { later }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(599))
        compose.waitForText("00:01")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        compose.waitForText("Correct 0 · Wrong 0 · Unanswered 5 of 5")
    }

    @Test
    fun anAttemptedTestOpensItsResultAndAPaidOneIsLocked() {
        stub.backend.submitAttempt(ASHA_ROLL_NO, ASHA_PASSWORD, 101, mapOf(1001L to "B"))
        startFreeTest()
        compose.waitForText("You have already attempted this test.")
        compose.onNodeWithText("View result").performClick()
        compose.waitForText("Correct 1 · Wrong 0 · Unanswered 4 of 5")

        // The detail of a paid test offers only its unlock, so the attempt's paywall is met here
        // through the route's view model, built as the route builds it.
        val container = SoloTutesAppContainer(stub.context)
        val viewModel = AttemptViewModel(container.attemptRepository, container.resultRepository, container.accessChecker, container.testRepository)
        viewModel.initializeTest(103)
        val deadline = System.currentTimeMillis() + 10_000
        while (viewModel.uiState.value.isLoading && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(viewModel.uiState.value.isPaywallLocked)
        assertEquals(
            "You do not have an active Pass or purchase for this assessment (₹29). Please unlock or purchase access to proceed.",
            viewModel.uiState.value.errorMessage
        )
    }

    @Test
    fun resultsHistoryOpensAResultWhoseAiBreakdownNeedsAKey() {
        stub.backend.submitAttempt(ASHA_ROLL_NO, ASHA_PASSWORD, 101, mapOf(1001L to "B", 1002L to "A"))
        compose.openFromHome("Results")
        compose.waitForText("Score: 1.00 · 1 of 5 correct")
        compose.onNodeWithText("Score: 1.00 · 1 of 5 correct").performClick()
        compose.waitForText("Correct 1 · Wrong 1 · Unanswered 3 of 5")
        compose.onNodeWithText("Rank #1 · Percentile 100.0").assertExists()
        compose.onNodeWithText("B. 30 ✓ (your answer)").assertExists()
        compose.aiBreakdownOf("Q1 · Correct").performClick()
        compose.waitForText("Groq API key is missing. Please configure groq_api_key in Secrets.")
    }

    @Test
    fun theLeaderboardShowsTheStudentsRankAmongTheTop() {
        stub.backend.submitAttempt(ASHA_ROLL_NO, ASHA_PASSWORD, 101, mapOf(1001L to "B"))
        stub.backend.submitAttempt("10002", "02011999", 101, mapOf(1001L to "B", 1002L to "B", 1003L to "A"))
        compose.openFromHome("Leaderboard")
        compose.waitForText("#2 Asha Verma (You) · 1.0 marks · 50.0 percentile")
        compose.onNodeWithText("#1 Ravi Kumar · 3.0 marks · 100.0 percentile").assertExists()
        compose.onNode(hasText("SSC CGL Free Mock Test 1") and hasClickAction()).assertExists()
    }
}

/**
 * Signs Asha in and opens one of Home's shortcuts.
 */
fun ComposeTestRule.openFromHome(shortcut: String) {
    ActivityScenario.launch(MainActivity::class.java)
    signIn(ASHA_ROLL_NO, ASHA_PASSWORD)
    waitForText("Hello, Asha Verma")
    onNode(hasText(shortcut) and hasClickAction()).performClick()
}

/**
 * The "AI breakdown" button of the result's question card whose status line is [status].
 */
fun ComposeTestRule.aiBreakdownOf(status: String) =
    onNode(hasText("AI breakdown") and hasParent(hasAnyChild(hasText(status))))

private val http = OkHttpClient()

/** A call to the backend's HTTP API: a POST of [json] when given, else a GET. */
private fun StubBackend.call(path: String, json: String? = null, token: String? = null): JSONObject {
    val request = Request.Builder().url(baseUrl + path)
        .apply { if (json != null) post(json.toRequestBody("application/json".toMediaType())) }
        .apply { if (token != null) header("Authorization", "Bearer $token") }.build()
    return http.newCall(request).execute().use { check(it.isSuccessful); JSONObject(it.body!!.string()) }
}

private fun StubBackend.token(rollNo: String, password: String) =
    call("auth/login", """{"roll_no":"$rollNo","password":"$password"}""").getString("token")

/**
 * A submitted attempt of [testId] with [answers] (question id to option letter), made through the
 * backend's HTTP API the way the app makes one.
 */
fun StubBackend.submitAttempt(rollNo: String, password: String, testId: Long, answers: Map<Long, String>) {
    val token = token(rollNo, password)
    val session = call("attempt/start", """{"test_id":$testId}""", token).getLong("session_id")
    answers.forEach { (question, option) -> call("attempt/save", """{"session_id":$session,"question_id":$question,"response":"$option"}""", token) }
    call("attempt/submit", """{"session_id":$session}""", token)
}

/**
 * The answers the backend holds for Asha's open attempt of [testId] (question id to option
 * letter); starting it again resumes that attempt.
 */
fun StubBackend.savedAnswers(testId: Long): Map<Long, String> {
    val token = token(ASHA_ROLL_NO, ASHA_PASSWORD)
    val session = call("attempt/start", """{"test_id":$testId}""", token).getLong("session_id")
    val questions = call("attempt/questions?session_id=$session", token = token).getJSONArray("questions")
    return (0 until questions.length()).map { questions.getJSONObject(it) }
        .filter { !it.isNull("user_response") }
        .associate { it.getLong("id") to it.getString("user_response") }
}
