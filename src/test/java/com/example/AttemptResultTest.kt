package com.example

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.example.stubs.StubBackend
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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

/**
 * A submitted attempt of [testId] with [answers] (question id to option letter), made through the
 * backend's HTTP API the way the app makes one.
 */
fun StubBackend.submitAttempt(rollNo: String, password: String, testId: Long, answers: Map<Long, String>) {
    val client = OkHttpClient()
    fun post(path: String, json: String, token: String? = null): JSONObject {
        val request = Request.Builder().url(baseUrl + path).post(json.toRequestBody("application/json".toMediaType()))
            .apply { if (token != null) header("Authorization", "Bearer $token") }.build()
        return client.newCall(request).execute().use { check(it.isSuccessful); JSONObject(it.body!!.string()) }
    }
    val token = post("auth/login", """{"roll_no":"$rollNo","password":"$password"}""").getString("token")
    val session = post("attempt/start", """{"test_id":$testId}""", token).getLong("session_id")
    answers.forEach { (question, option) -> post("attempt/save", """{"session_id":$session,"question_id":$question,"response":"$option"}""", token) }
    post("attempt/submit", """{"session_id":$session}""", token)
}
