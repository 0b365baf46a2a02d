/*
 * Exercises a retried payment through the Purchases screen. An order for test 103 is first created
 * directly against the stub backend. It is then retried from the UI twice: first with no payer set
 * on the checkout, then with one that returns a payment signed by the stub. After each try, the
 * test starts test 103 through its own AttemptRepository to see whether the paywall still applies.
 * The payer is static, so it is cleared after each test.
 */
package com.example

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.example.data.local.SecurePreferences
import com.example.data.local.SoloTutesDatabase
import com.example.data.remote.ApiClient
import com.example.data.repository.AttemptRepository
import com.example.data.repository.PaymentRepository
import com.example.data.repository.Resource
import com.example.stubs.CheckoutStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The purchases and payment jobs: a paid test's order retried from Purchases, through the
 * checkout stand-in to the backend stand-in's verification.
 */
@RunWith(RobolectricTestRunner::class)
class PurchasesPaymentTest {
    private val stub = StubBackendRule()
    private val compose = appComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /**
     * The payer is static state on the checkout object, and clearing it keeps a paid outcome from
     * carrying into later tests.
     */
    @After
    fun resetCheckout() {
        CheckoutStandIn.payer = null
    }

    @Test
    fun anUnpaidCheckoutLeavesTheTestLockedAndAPaidOneOpensIt() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.signIn(ASHA_ROLL_NO, ASHA_PASSWORD)
        compose.waitForText("Hello, Asha Verma")
        val prefs = SecurePreferences(stub.context)
        val api = ApiClient.getInstance(stub.context, prefs).apiService
        // Built over the same API client and database as the app, so test 103's paywall can be
        // checked directly.
        val attempts = AttemptRepository(api, SoloTutesDatabase.getDatabase(stub.context).sessionDao())
        // An order for test 103 left unpaid earlier, as an abandoned checkout leaves it.
        runBlocking { PaymentRepository(api).createOrder(103, "test") }

        compose.onNodeWithText("Purchases").performClick()
        compose.waitForText("UPSC Polity Sectional Test")
        // "created" marks the order as still unpaid, which is why Retry Payment is offered.
        compose.onNodeWithText("Status: created").assertExists()
        compose.onNodeWithText("Retry Payment").performClick()
        compose.waitForText("Amount: ₹29.00 INR")
        compose.onNodeWithText("No active Pro Pass", substring = true).assertExists()
        compose.onNode(hasText("Pay") and hasClickAction()).performClick()
        compose.waitForText("Payment did not complete")
        // With no payer the checkout doesn't complete, and starting the test still fails with a
        // PAYWALL_LOCKED message.
        assertTrue((runBlocking { attempts.startOrResumeTest(103) } as Resource.Error).message.startsWith("PAYWALL_LOCKED"))

        // The signature is produced by the stub backend for this order and payment id, so its
        // verification accepts it.
        CheckoutStandIn.payer = { order -> CheckoutStandIn.Outcome.Paid("pay_1", stub.backend.signPayment(order.id, "pay_1")) }
        compose.onNodeWithText("Retry").performClick()
        compose.waitForText("Amount: ₹29.00 INR")
        compose.onNode(hasText("Pay") and hasClickAction()).performClick()
        compose.waitForText("Payment verified: UPSC Polity Sectional Test unlocked.")
        compose.onNodeWithText("Done").performClick()
        // Back on Purchases the same order now reads paid, and test 103 starts.
        compose.waitForText("Status: paid")
        assertTrue(runBlocking { attempts.startOrResumeTest(103) } is Resource.Success)
    }
}
