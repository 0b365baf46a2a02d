/*
 * Walks the one-liners feature through the UI after sign-in. It filters the set list by subject,
 * opens a Polity set and revises its cards to the ten-a-day milestone. It then reports a card,
 * reads an AI overview, bookmarks the set and filters by bookmarks. Before launch, today's revised
 * count is seeded in shared preferences and an overview is posted straight to the stub backend's
 * cache, so the screens find both already present. Progress is tracked by waiting for text to
 * appear or disappear.
 */
package com.example

import android.content.Context
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.semantics.SemanticsActions
import androidx.test.core.app.ActivityScenario
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The one-liners job: from Home through the OneLiners route against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class OneLinersTest {
    private val stub = StubBackendRule()
    private val compose = appComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /**
     * Titles shown in the set list and the overview text this test caches, reused for clicks and
     * waits.
     */
    private val politySet = "Polity One-Liners: Fundamental Rights"
    private val quantSet = "Quant One-Liners: Speed and Time"
    private val overview = "Article 17 abolishes untouchability; Parliament made it punishable."

    /** Stores an overview in the backend's AI-overview cache, as the app does after generating one. */
    private fun cacheOverview(questionId: Long, text: String) {
        // The text goes into the JSON unescaped, so it must not contain quotes or backslashes.
        val json = """{"question_id":$questionId,"item_type":"one_liner","lang":"en","overview_text":"$text"}"""
        val request = Request.Builder().url(stub.backend.baseUrl + "ai-overview")
            .post(json.toRequestBody("application/json".toMediaType())).build()
        // check fails the test at once if the post is refused, and use closes the response.
        OkHttpClient().newCall(request).execute().use { check(it.isSuccessful) }
    }

    /**
     * Waits up to 10 seconds until no node shows the text, which confirms a filter has removed a
     * set from the list.
     */
    private fun waitUntilGone(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    @Test
    fun filterOpenReviseToAMilestoneReadAnOverviewAndFilterByBookmarks() {
        // Eight cards were revised earlier today, so two more reach the milestone of ten.
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        stub.context.getSharedPreferences("solotutes_prefs", Context.MODE_PRIVATE).edit().putInt("cards_revised_$today", 8).commit()
        cacheOverview(3012, overview)
        ActivityScenario.launch(MainActivity::class.java)
        compose.signIn(ASHA_ROLL_NO, ASHA_PASSWORD)
        compose.waitForText("Hello, Asha Verma")
        compose.onNodeWithText("One-liners").performClick()
        compose.waitForText(quantSet)

        // Requiring a click action picks the subject chip rather than some other "Polity" text.
        compose.onNode(hasText("Polity") and hasClickAction()).performClick()
        waitUntilGone(quantSet)
        compose.onNodeWithText(politySet).performClick()
        compose.waitForText("Which Part of the Constitution contains the Fundamental Rights?")
        // Shows 0 of 2 for this set, next to the 8 seeded for today.
        compose.onNodeWithText("Revised 0 of 2 · 8 cards revised today").assertExists()
        compose.onNodeWithText("Tap to reveal the answer").performClick()
        compose.waitForText("Part III (Articles 12–35)")
        // By the time Mark revised is pressed the day's count reaches 10, which opens the
        // milestone dialog.
        compose.onNodeWithText("Next").performClick()
        compose.onNodeWithText("Mark revised").performClick()
        compose.waitForText("You have revised 10 cards today.")
        compose.onNodeWithText("Keep going").performClick()
        waitUntilGone("You have revised 10 cards today.")
        compose.onNodeWithText("Revised 2 of 2 · 10 cards revised today").assertExists()

        compose.onNodeWithText("Report").performClick()
        compose.onNodeWithText("Typo").performClick()
        compose.onNodeWithText("Description").performTextInput("Article number is wrong")
        // Send and Close lie below the window, so they are pressed through their click actions.
        compose.onNodeWithText("Send").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForText("Thanks! Report #1 was recorded.")
        // Exactly one report must reach the stub, for question 3012, with the chip's "Typo" sent
        // as "typo".
        assertEquals(3012L to "typo", stub.backend.questionReports.single().let { it.questionId to it.issueType })
        compose.onNodeWithText("Close").performSemanticsAction(SemanticsActions.OnClick)

        // The overview shown is the one cached for 3012 before launch, so waiting for its text
        // confirms the app read that cache.
        compose.onNodeWithText("AI overview").performClick()
        compose.waitForText(overview)
        compose.onNodeWithText("Close").performClick()

        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForText(politySet)
        // The bookmark icon is chosen through its ancestor, so only the Polity set's icon is
        // pressed.
        compose.onNode(hasContentDescription("Bookmark") and hasAnyAncestor(hasText(politySet))).performClick()
        // Going back to All brings the Quant set back, so the bookmarks filter is seen to hide it
        // again.
        compose.onNode(hasText("All") and hasClickAction()).performClick()
        compose.waitForText(quantSet)
        compose.onNodeWithText("Bookmarked only").performClick()
        waitUntilGone(quantSet)
        compose.onNodeWithText(politySet).assertExists()
    }
}
