/*
 * Drives the app's screens under Robolectric through Compose. Each test launches MainActivity,
 * signs in as Asha, taps a Home shortcut and follows a catalogue flow by its visible text. The
 * stub rule is outer in the RuleChain, so the backend is up before the Compose rule starts.
 * Several tests stop the backend partway through, to check the cached or error path that follows.
 */
package com.example

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The catalogue jobs through the routes from Home, signed in as Asha, against the backend
 * stand-in: tests list, exams and subjects, series, test detail.
 */
@RunWith(RobolectricTestRunner::class)
class CatalogueTest {
    private val stub = StubBackendRule()
    private val compose = appComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /**
     * The scenario is returned so a test can press system back on its activity.
     */
    private fun openFromHome(link: String): ActivityScenario<MainActivity> {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.signIn(ASHA_ROLL_NO, ASHA_PASSWORD)
        compose.waitForText("Hello, Asha Verma")
        compose.onNode(hasText(link) and hasClickAction()).performClick()
        return scenario
    }

    /** True while [text] is on the screen, inside the window. */
    private fun shown(text: String) = runCatching { compose.onNodeWithText(text).isDisplayed() }.getOrDefault(false)

    /**
     * Waits up to 10 s until no node carries the text, because a filter removes items only after
     * its reload.
     */
    private fun waitGone(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    @Test
    fun testsListSearchesFiltersAndFallsBackToTheCacheOffline() {
        openFromHome("Tests")
        // A UPSC test on screen shows the full, unfiltered list has loaded.
        compose.waitForText("UPSC Polity Sectional Test")
        // The list opens at its top, chip rows and first test in sight, whatever order they arrive in.
        compose.waitUntil(10_000) { shown("All Exams") && shown("SSC CGL Free Mock Test 1") }
        // The free filter removes the paid UPSC test and keeps the free one.
        compose.onNodeWithText("Free Tests").performClick()
        waitGone("UPSC Polity Sectional Test")
        compose.onNodeWithText("SSC CGL Free Mock Test 1").assertExists()
        compose.onNodeWithText("All Tests").performClick()
        // hasClickAction restricts the match to a clickable node with that text.
        compose.onNode(hasText("UPSC Prelims") and hasClickAction()).performClick()
        waitGone("SSC CGL Free Mock Test 1")
        compose.onNodeWithText("UPSC Polity Sectional Test").assertExists()
        compose.onNodeWithText("All Exams").performClick()
        compose.waitForText("SSC CGL Free Mock Test 1")
        // The subject chip leaves the quantitative tests, including Full Mock Test 2.
        compose.onNode(hasText("Quantitative Aptitude") and hasClickAction()).performClick()
        waitGone("UPSC Polity Sectional Test")
        compose.onNodeWithText("SSC CGL Full Mock Test 2").assertExists()
        compose.onNodeWithText("All Subjects").performClick()
        compose.waitForText("UPSC Polity Sectional Test")
        // Typing a search narrows the list to the Polity test; clearing it brings the others back.
        compose.onNodeWithText("Search by test name, keywords, or subject...").performTextInput("Polity")
        waitGone("SSC CGL Free Mock Test 1")
        compose.onNodeWithText("UPSC Polity Sectional Test").assertExists()
        compose.onNodeWithContentDescription("Clear search").performClick()
        compose.waitForText("SSC CGL Free Mock Test 1")
        // The backend goes away after the first load; the reload is served from the cache.
        stub.backend.stop()
        // The offline reload shows the fallback banner and still lists tests from the cache.
        compose.onNodeWithContentDescription("Reload Catalogue").performClick()
        compose.waitForText("API unavailable. Displaying local fallback cache.")
        compose.onNodeWithText("SSC CGL Full Mock Test 2").assertExists()
    }

    @Test
    fun examsAndSubjectsOpenTheirFilteredTests() {
        val scenario = openFromHome("Exams")
        // The "3 tests" count shows the exams list has loaded.
        compose.waitForText("3 tests")
        compose.onNodeWithText("UPSC Prelims").performClick()
        compose.waitForText("UPSC Polity Sectional Test")
        // The route hands the exam over as the list loads, so the chip turns selected shortly after.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("UPSC Prelims") and isSelected()).fetchSemanticsNodes().isNotEmpty() }
        waitGone("SSC CGL Free Mock Test 1")
        // System back returns from the filtered tests to the exams list; the Back icon then
        // returns Home.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText("3 tests")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForText("Hello, Asha Verma")
        compose.onNode(hasText("Subjects") and hasClickAction()).performClick()
        compose.waitForText("Subjects & Topics")
        // Typing "aware" filters out Polity from the subjects.
        compose.onNodeWithText("Search subjects (e.g. Mathematics, Polity, History)...").performTextInput("aware")
        waitGone("Polity")
        // The subject opens its tests, with the free mock absent.
        compose.onNodeWithText("General Awareness").performClick()
        compose.waitForText("SSC CGL Full Mock Test 3")
        compose.onNodeWithText("SSC CGL Free Mock Test 1").assertDoesNotExist()
    }

    @Test
    fun seriesListOpensTheSeriesWithItsTestsAndRefreshReloads() {
        val scenario = openFromHome("Series")
        compose.waitForText("Test Series Packages")
        // Locked for Asha: the badge is the series price.
        compose.waitForText("₹199")
        // The series detail lists its two tests, the unlock action and the completion counts.
        compose.onNodeWithText("SSC CGL Full Mock Series").performClick()
        compose.waitForText("SSC CGL Full Mock Test 2")
        compose.onNodeWithText("SSC CGL Full Mock Test 3").assertExists()
        compose.onNode(hasText("Unlock Series") and hasClickAction()).assertExists()
        compose.onNodeWithText("2 tests · 0 completed · 2 remaining").assertExists()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText("Test Series Packages")
        // After the backend stops, a refresh shows an error whose text starts with "Network error:
        // ".
        stub.backend.stop()
        compose.onNodeWithContentDescription("Refresh Series").performClick()
        compose.waitForText("Network error: ", substring = true)
    }

    @Test
    fun testDetailShowsAccessAndNotesAndTakesAReview() {
        openFromHome("Tests")
        compose.waitForText("SSC CGL Free Mock Test 1")
        compose.onNodeWithText("SSC CGL Free Mock Test 1").performClick()
        compose.waitForText("Test details")
        // The detail's notes have loaded once "Answer: 30" shows.
        compose.waitForText("Answer: 30")
        compose.onNode(hasText("Start Test") and hasClickAction()).assertExists()
        // No reviews are present before this one.
        compose.waitForText("Rated 0.0 from 0 reviews")
        // A 4-star review is submitted. The list then shows it under Asha's name, and the rating
        // becomes 4.0 from 1 review.
        compose.onNodeWithText("4★").performClick()
        compose.onNodeWithText("Your review").performTextInput("Clear and quick.")
        compose.onNodeWithText("Submit review").performClick()
        compose.waitForText("Thank you! Your review was submitted.")
        compose.waitForText("Asha Verma · 4/5")
        compose.waitForText("Rated 4.0 from 1 reviews")
        compose.onNodeWithText("Clear and quick.").assertExists()
        // A review the backend never got is not reported as saved, and its text stays.
        stub.backend.stop()
        compose.onNodeWithText("Your review").performTextInput("Second try.")
        compose.onNodeWithText("Submit review").performClick()
        // Only the start of the error text is matched, so substring is set.
        compose.waitForText("Network error: ", substring = true)
        compose.onNodeWithText("Second try.").assertExists()
    }
}
