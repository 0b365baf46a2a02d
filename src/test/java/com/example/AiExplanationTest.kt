package com.example

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.stubs.StubAiApi
import com.example.ui.util.AdMobManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * AI explanations on a result: generated through the AI stand-in, then the free quota used up, and
 * a rewarded ad that adds more, which reads the breakdown back from the backend's cache.
 * GroqService reads its key and endpoint from the environment, which the pom gives this class
 * alone, pointing at the stand-in started here on that loopback port.
 */
@RunWith(RobolectricTestRunner::class)
class AiExplanationTest {
    private val stub = StubBackendRule()
    private val compose = appComposeRule()
    private val ai = StubAiApi().start(AI_PORT)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    @After
    fun stopAi() {
        ai.stop()
        AdMobManager.rewardedAdAvailable = false
    }

    @Test
    fun aBreakdownIsGeneratedThenTheQuotaOffersTheProPassOrAnAdThatReadsItFromTheCache() {
        stub.backend.submitAttempt(ASHA_ROLL_NO, ASHA_PASSWORD, 101, mapOf(1001L to "B"))
        compose.openFromHome("Results")
        compose.waitForText("Score: 1.00 · 1 of 5 correct")
        compose.onNodeWithText("Score: 1.00 · 1 of 5 correct").performClick()
        compose.waitForText("Q1 · Correct")
        compose.aiBreakdownOf("Q1 · Correct").performClick()
        compose.waitForText("• Concept: \"What is 15% of 200?\"", substring = true)
        compose.onNodeWithText("Saved breakdown").assertDoesNotExist()
        assertEquals(1, ai.completions.get())

        // The one free breakdown is used: asking again offers the Pro Pass or an ad, and the ad's
        // reward reads the breakdown generated above from the backend's cache.
        compose.onNodeWithText("Hide breakdown").performClick()
        compose.aiBreakdownOf("Q1 · Correct").performClick()
        compose.waitForText("Free AI limit reached")
        compose.onNodeWithText("Get Pro Pass").assertExists()
        compose.onNodeWithText("Watch ad").performClick()
        compose.waitForText("No ad is available right now. Please try again later.")
        AdMobManager.rewardedAdAvailable = true
        compose.onNodeWithText("Watch ad").performClick()
        compose.waitForText("Saved breakdown")
        compose.onNodeWithText("• Concept: \"What is 15% of 200?\"", substring = true).assertExists()
        assertEquals(1, ai.completions.get())
    }

    companion object {
        /** The loopback port of the AI endpoint that the pom gives this class as GROQ_API_URL. */
        const val AI_PORT = 47613
    }
}
