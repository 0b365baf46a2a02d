package com.example

import android.content.Context
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.DailyStreakManager
import com.example.data.local.SecurePreferences
import com.example.data.local.SoloTutesDatabase
import com.example.data.remote.ApiClient
import com.example.stubs.StubBackend
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowServiceManager

/**
 * Starts the backend stand-in on loopback and points the app at it, as a fresh install would
 * start: the process-wide singletons are dropped so each test builds its own.
 */
class StubBackendRule : ExternalResource() {
    lateinit var backend: StubBackend
    val context: Context get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        backend = StubBackend().start(0)
        // The framework credential service never answers under Robolectric; without it
        // androidx.credentials falls back to the manifest's sign-in stand-in.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        for (singleton in listOf(ApiClient::class.java, SoloTutesDatabase::class.java, DailyStreakManager::class.java)) {
            singleton.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
        SecurePreferences(context).setBaseUrl(backend.baseUrl)
    }

    override fun after() {
        backend.stop()
    }
}

/**
 * Waits for text from a screen that loads over the network.
 */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000) {
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
}

/**
 * A compose rule for activities the test launches itself. Effects resume on the test's
 * main-thread scheduler, as on the device's main thread, not on the thread that finished the I/O.
 */
@OptIn(ExperimentalTestApi::class)
fun appComposeRule(): ComposeTestRule = createEmptyComposeRule(effectContext = StandardTestDispatcher())

/**
 * Fills the sign-in form and submits it.
 */
fun ComposeTestRule.signIn(rollNo: String, password: String) {
    waitForText("Roll number")
    onNodeWithText("Roll number").performTextInput(rollNo)
    onNodeWithText("Password").performTextInput(password)
    onNode(hasText("Sign in") and hasClickAction()).performClick()
}

/** A seeded student of the backend stand-in. */
const val ASHA_ROLL_NO = "10001"
const val ASHA_PASSWORD = "15082000"
