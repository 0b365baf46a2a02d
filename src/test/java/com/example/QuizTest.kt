/*
 * Launches MainActivity under Robolectric against StubBackend, signs in as the seeded student and
 * drives the quiz list and quiz screens through Compose semantics. Every step waits on text
 * because each screen loads over loopback HTTP. One test checks the level and subject filters. The
 * other reports a question, answers with feedback, restarts and submits, then checks the report
 * the backend recorded and the final score line.
 */
package com.example

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The quiz jobs: the quiz list's filters and a quiz attempt, from Home against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class QuizTest {
    private val stub = StubBackendRule()
    private val compose = appComposeRule()

    /**
     * The stub rule is outer, so the backend is running and the base URL is set before the compose
     * rule starts. The backend stops only after the compose rule has finished.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    private fun openQuizzes() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.signIn(ASHA_ROLL_NO, ASHA_PASSWORD)
        compose.waitForText("Hello, Asha Verma")
        // Matching with hasClickAction as well as the text means only a clickable node labelled
        // Quizzes is clicked.
        compose.onNode(hasText("Quizzes") and hasClickAction()).performClick()
        compose.waitForText("Percentages Quick Quiz")
    }

    /**
     * Waits up to 10 seconds for every node with this text to disappear, and fails by timeout if
     * one remains.
     */
    private fun waitGone(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    @Test
    fun quizzesFilterByLevelAndSubject() {
        openQuizzes()
        compose.waitForText("Constitution Basics Quiz")
        compose.waitForText("Advanced")
        // The Advanced level keeps the Constitution quiz and hides the Percentages one. Adding the
        // Quantitative Aptitude subject on top then leaves no quiz at all.
        compose.onNodeWithText("Advanced").performClick()
        waitGone("Percentages Quick Quiz")
        compose.onNodeWithText("Constitution Basics Quiz").assertExists()
        compose.onNodeWithText("Quantitative Aptitude").performClick()
        compose.waitForText("No quiz matches these filters.")
        compose.onNodeWithText("Clear filters").performClick()
        compose.waitForText("Percentages Quick Quiz")
        compose.waitForText("Constitution Basics Quiz")
        // With the filters cleared, the subject alone keeps only the Percentages quiz.
        compose.onNodeWithText("Quantitative Aptitude").performClick()
        waitGone("Constitution Basics Quiz")
        compose.onNodeWithText("Percentages Quick Quiz").assertExists()
    }

    @Test
    fun takeAQuizWithFeedbackRestartAndSubmit() {
        openQuizzes()
        compose.onNodeWithText("Percentages Quick Quiz").performClick()
        compose.waitForText("What is 10% of 450?")
        compose.onNodeWithText("Report question").performClick()
        compose.onNodeWithText("Send").performClick()
        compose.waitForText("Thanks! Report #1 was recorded.")
        // The backend must hold exactly one report, for question 2001 of quiz 201.
        assertEquals(2001L to 201L, stub.backend.questionReports.single().let { it.questionId to it.testId })
        compose.onNodeWithText("Close").performClick()
        // C is a wrong option here, so the feedback must name option B as correct.
        compose.onNodeWithText("C. 50").performClick()
        // The save answers with the correct option and explanation, shown at once.
        compose.waitForText("✓ Correct Answer: Option B — 45")
        compose.onNodeWithText("✗ You Selected: Option C — 50").assertExists()
        compose.onNodeWithText("10% means dividing by 10: 450 ÷ 10 = 45.").assertExists()
        compose.onNodeWithText("Next").performClick()
        compose.waitForText("Question 2 of 3")
        compose.onNodeWithText("B. 25%").performClick()
        compose.waitForText("✓ Correct")

        // Restart brings back question 1 with all of its options shown, and a new choice can be
        // made.
        compose.onNodeWithText("Restart").performClick()
        compose.waitForText("What is 10% of 450?")
        compose.onNodeWithText("Question 1 of 3").assertExists()
        compose.onNodeWithText("C. 50").assertExists()
        compose.onNodeWithText("B. 45").performClick()
        compose.waitForText("✓ Correct")

        compose.onNode(hasText("Submit") and hasClickAction()).performClick()
        // Only the answer given after the restart counts: the ones before it were cleared.
        compose.waitForText("Correct 1 · Wrong 0 · Unanswered 2 of 3")
    }
}
