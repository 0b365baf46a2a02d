/*
 * Drives MainActivity through its start and sign-in flows against a backend served locally by
 * StubBackendRule. Each test checks what the screens show and what SecurePreferences holds
 * afterwards. Each test launches the activity itself and waits on visible text rather than on
 * fixed delays. Backend fields such as clock and maintenanceMode are set before a launch to steer
 * the server's answers for that run.
 */
package com.example

import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.example.data.local.SecurePreferences
import com.example.stubs.StubGoogleCredentialProvider
import com.example.ui.util.AdMobManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start and sign-in jobs: MainActivity against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val stub = StubBackendRule()
    private val compose = appComposeRule()

    /**
     * The backend rule is the outer rule, so it is up before the compose rule starts and is torn
     * down after it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /**
     * Each call starts a fresh activity. Tests that relaunch close the earlier scenario with use
     * first, so only one instance is live at a time.
     */
    private fun launch() = ActivityScenario.launch(MainActivity::class.java)

    @Test
    fun signedOutStartShowsLoginAndSignInReachesHome() {
        launch()
        compose.waitForText("Welcome to SoloTutes")
        compose.signIn(ASHA_ROLL_NO, ASHA_PASSWORD)
        compose.waitForText("Hello, Asha Verma")
    }

    @Test
    fun anExpiredSignInIsDroppedSoTheNextStartAsksToSignIn() {
        // The first launch signs in and stores a token, which the later launches start from.
        launch().use {
            compose.signIn(ASHA_ROLL_NO, ASHA_PASSWORD)
            compose.waitForText("Hello, Asha Verma")
        }
        // The stand-in's tokens last 30 days; 31 days on, the session endpoint refuses the stored one.
        stub.backend.clock = { System.currentTimeMillis() + 31L * 24 * 60 * 60 * 1000 }
        // This launch starts with the stored token. The wait ends only once the app has cleared
        // that token after the session check is refused.
        launch().use {
            // Idles the main thread between checks, so Home's calls go on until `me` answers 401.
            compose.waitUntil(10_000) { compose.waitForIdle(); SecurePreferences(stub.context).getAuthToken() == null }
        }
        // With the token gone, a third start must open on the sign-in screen.
        launch()
        compose.waitForText("Welcome to SoloTutes")
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndStaysSignedOut() {
        launch()
        // A wrong password for an existing roll number. The text shown is the server's own
        // message, and afterwards nothing counts as logged in.
        compose.signIn(ASHA_ROLL_NO, "00000000")
        compose.waitForText("Invalid roll number or password.")
        assertFalse(SecurePreferences(stub.context).isLoggedIn())
    }

    @Test
    fun demoSignInOpensHomeWithoutAServerToken() {
        launch()
        // The demo credentials are recognised on the device. Home opens, the demo flag is set, and
        // no token from the backend is stored.
        compose.signIn(SecurePreferences.DEMO_ROLL_NO, SecurePreferences.DEMO_PASSWORD)
        compose.waitForText("Hello, Demo Student")
        val prefs = SecurePreferences(stub.context)
        assertTrue(prefs.isDemoAccount())
        assertNull(prefs.getAuthToken())
    }

    @Test
    fun registerShowsDerivedCredentialsAndPrefillsSignIn() {
        launch()
        compose.waitForText("New student? Register")
        compose.onNodeWithText("New student? Register").performClick()
        compose.waitForText("Full name")
        compose.onNodeWithText("Full name").performTextInput("Meera Iyer")
        compose.onNodeWithText("Email").performTextInput("meera@example.com")
        compose.onNodeWithText("Date of birth (DD/MM/YYYY)").performTextInput("05/06/2001")
        compose.onNode(hasText("Register") and hasClickAction()).performClick()
        // The password shown is the date of birth with its slashes removed: 05/06/2001 gives
        // 05062001.
        compose.waitForText("Password: 05062001")
        // The roll number is assigned by the backend, so only its label is matched.
        compose.waitForText("Roll number: ", substring = true)
        compose.onNodeWithText("Go to sign in").performClick()
        // The fields come back filled from the stored credentials, so signing in needs one tap.
        compose.waitForText("05062001")
        compose.onNode(hasText("Sign in") and hasClickAction()).performClick()
        compose.waitForText("Hello, Meera Iyer")
    }

    @Test
    fun googleSignInGoesThroughTheBackend() {
        // The provider is given the account to return before launch, so the Google button receives
        // it without a chooser.
        StubGoogleCredentialProvider.account = StubGoogleCredentialProvider.Account("kiran@example.com", "Kiran Rao")
        launch()
        compose.waitForText("Continue with Google")
        compose.onNodeWithText("Continue with Google").performClick()
        compose.waitForText("Hello, Kiran Rao")
        // A non-blank stored token shows that the account was exchanged with the backend rather
        // than accepted locally.
        assertTrue(SecurePreferences(stub.context).getAuthToken()!!.isNotBlank())
    }

    @Test
    fun remoteConfigIsStoredAndMaintenanceShowsTheDialog() {
        // Maintenance is switched on before launch, so the first config sync reports it.
        stub.backend.maintenanceMode = true
        launch()
        compose.waitForText("Service Maintenance")
        compose.onNodeWithText(stub.backend.maintenanceMessage).assertExists()
        // The remote config is still applied while maintenance blocks the app. The ad unit lands
        // in AdMobManager and the notification texts in their own shared preferences.
        assertEquals("stub-rewarded-unit", AdMobManager.config?.rewardedAdUnitId)
        val notifPrefs = stub.context.getSharedPreferences("solotutes_notif_config", Context.MODE_PRIVATE)
        assertEquals("Time for today's practice", notifPrefs.getString("notif_daily_title", null))
        compose.onNodeWithText("Got it").performClick()
        // Dismissing the dialog removes it completely rather than leaving it hidden.
        compose.waitUntil { compose.onAllNodesWithText("Service Maintenance").fetchSemanticsNodes().isEmpty() }
    }
}
