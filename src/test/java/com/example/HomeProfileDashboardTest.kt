/*
 * Drives Home, Profile and Dashboard through the UI after signing in against the stub backend, and
 * checks Home's local filtering on a separately built view model. Each test first launches the
 * main activity and waits for the greeting. The Home test then builds a HomeViewModel from a
 * lazily created app container and pumps the main looper until its tests load. It then exercises
 * search and the exam filter. The Dashboard test submits an attempt through the container's
 * repository before opening the Dashboard tab.
 */
package com.example

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import com.example.data.repository.Resource
import kotlinx.coroutines.runBlocking
import com.example.ui.screens.home.HomeViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Home, Profile and Dashboard for a signed-in student, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class HomeProfileDashboardTest {
    private val stub = StubBackendRule()
    private val compose = appComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /**
     * Every test starts here, and waiting for the greeting makes sure sign-in has finished before
     * any tab is clicked.
     */
    private fun signInAsAsha() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.signIn(ASHA_ROLL_NO, ASHA_PASSWORD)
        compose.waitForText("Hello, Asha Verma")
    }

    /**
     * Lazy, so the container is built only when a test first reads it, by which time the rules
     * have run and the context is ready.
     */
    private val container by lazy { SoloTutesAppContainer(stub.context) }

    @Test
    fun homeShowsTheStandInsCatalogueAndFiltersItsTestListLocally() {
        signInAsAsha()
        compose.waitForText("SSC CGL Full Mock Series")
        compose.waitForText("Percentages Quick Quiz")
        compose.waitForText("Daily streak: 0 days")

        // The list under the sections filters locally, as the screen's search field and chips do.
        val home = HomeViewModel(
            container.testRepository, container.authRepository, container.dashboardRepository,
            container.resultRepository, container.accessChecker, container.quizRepository
        )
        // Its scope runs on the main looper, which only the compose rule drives otherwise.
        for (i in 1..100) {
            // Leaves once tests have arrived and loading has ended. Otherwise it runs up to 100
            // rounds of idling the main looper and sleeping 100 ms, about ten seconds, before the
            // assertions run anyway.
            if (home.uiState.value.tests.isNotEmpty() && !home.uiState.value.isLoading) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        // The search ignores case: "polity" finds only the UPSC Polity test.
        home.onSearchQueryChanged("polity")
        assertEquals(listOf("UPSC Polity Sectional Test"), home.getDisplayedTests().map { it.title })
        // The query is cleared first, so that only the exam filter narrows the list.
        home.onSearchQueryChanged("")
        home.onExamFilterSelected("ssc-cgl")
        assertTrue(home.getDisplayedTests().all { it.examName == "SSC CGL" })
        // Choosing the selected exam again clears the filter.
        home.onExamFilterSelected("ssc-cgl")
        assertEquals(home.uiState.value.tests.size, home.getDisplayedTests().size)
    }

    @Test
    fun profileIsEditedThenLogoutReturnsToSignIn() {
        signInAsAsha()
        compose.onNodeWithText("Profile").performClick()
        compose.waitForText("Edit profile")
        compose.onNodeWithText("Edit profile").performClick()
        // The field is cleared before typing, or the new name would be appended to the old one.
        compose.onNodeWithText("Name").performTextClearance()
        compose.onNodeWithText("Name").performTextInput("Asha Sharma")
        compose.onNodeWithText("Save").performClick()
        compose.waitForText("Profile updated successfully!")
        // The new name must show on the profile itself, not only in the success message.
        compose.onNodeWithText("Asha Sharma").assertExists()
        compose.onNodeWithText("Log out").performClick()
        // Logging out must land back on the welcome screen that sign-in starts from.
        compose.waitForText("Welcome to SoloTutes")
    }

    @Test
    fun dashboardShowsTheSubmittedAttempt() {
        signInAsAsha()
        // The attempt goes through the app's own repository, as the attempt screen would.
        val attempts = container.attemptRepository
        runBlocking {
            // The cast fails the test unless starting test 101 succeeds, and the session id it
            // returns ties the saved answer and the submission together.
            val started = attempts.startOrResumeTest(101) as Resource.Success
            val session = started.data.sessionId!!
            assertTrue(attempts.saveAnswer(session, 1001, "B"))
            assertTrue(attempts.submitAttempt(session) is Resource.Success)
        }
        // The tab is opened only after submit returns, so the dashboard's count of 1 reflects this
        // attempt.
        compose.onNodeWithText("Dashboard").performClick()
        compose.waitForText("Attempts: 1")
        compose.waitForText("SSC CGL Free Mock Test 1")
    }
}
