package com.example

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the program: the backend stand-in on loopback, the base-URL setting pointed at it, and
 * MainActivity under Robolectric, the Android host here. Prints what the first screen shows.
 * Not a test (surefire skips the name); README gives the command that runs it.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    private val stub = StubBackendRule()
    private val compose = appComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    @Test
    fun launch() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("Welcome to SoloTutes")
        println("Backend stand-in: ${stub.backend.baseUrl}")
        println("First screen shows:")
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes().forEach { node ->
            println("  " + node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" "))
        }
    }
}
