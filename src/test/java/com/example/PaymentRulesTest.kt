/*
 * Checks payment rules without a network. A dynamic proxy implements the API service interface,
 * records each accepted order request and answers from fields the tests flip to refuse orders,
 * refuse verification or change the membership. One view model and access checker share
 * repositories over that proxy and one set of secure preferences. A pass granted by a verified
 * order therefore shows in both the checker and the preferences. The last two tests call the
 * membership and purchase models directly to fix which statuses and types count.
 */
package com.example

import androidx.test.core.app.ApplicationProvider
import com.example.data.local.SecurePreferences
import com.example.data.model.CreatePaymentOrderRequest
import com.example.data.model.CreatePaymentOrderResponse
import com.example.data.model.MembershipResponse
import com.example.data.model.PurchaseItem
import com.example.data.model.PurchasesResponse
import com.example.data.model.RazorpayOrderInfo
import com.example.data.model.VerifyPaymentResponse
import com.example.data.remote.SoloTutesApiService
import com.example.data.repository.PaymentRepository
import com.example.data.util.AccessChecker
import com.example.ui.screens.payment.PaymentViewModel
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response
import java.lang.reflect.Proxy

/**
 * The rules payment rests on: the item type an order is placed under, when a payment grants the
 * Pro Pass, and the membership and purchase status rules. The server is a fake answering at once,
 * so each view model call finishes on the test's main thread before it returns.
 */
@RunWith(RobolectricTestRunner::class)
class PaymentRulesTest {
    /**
     * Holds each order request the proxy accepted, in order; refused ones are not added.
     */
    private val orders = mutableListOf<CreatePaymentOrderRequest>()
    private var refuseOrders = false
    private var refuseVerification = false
    /**
     * Returned by every getMembership call, so reassigning it changes what later calls see.
     */
    private var membership = MembershipResponse(success = true, status = "free")

    /**
     * Dispatches on the method name alone, and any other method throws, so the test fails loudly
     * if the view model calls an endpoint not answered here.
     */
    private val api = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SoloTutesApiService::class.java)) { _, method, args ->
        when (method.name) {
            "getMembership" -> Response.success(membership)
            "getPurchases" -> Response.success(PurchasesResponse(success = true))
            "createPaymentOrder" -> if (refuseOrders) {
                Response.error<CreatePaymentOrderResponse>(409, "{}".toResponseBody())
            } else {
                orders += args[0] as CreatePaymentOrderRequest
                // Order ids count the accepted orders, so the fifth accepted request gets
                // "order_5".
                Response.success(CreatePaymentOrderResponse(success = true, order = RazorpayOrderInfo("order_${orders.size}", 4900)))
            }
            "verifyPayment" -> if (refuseVerification) {
                Response.error<VerifyPaymentResponse>(400, "{}".toResponseBody())
            } else {
                Response.success(VerifyPaymentResponse(success = true, verified = true, message = "Verified."))
            }
            else -> throw UnsupportedOperationException(method.name)
        }
    } as SoloTutesApiService

    /**
     * Shared by the checker and the view model, so a pass saved through one is visible through the
     * other.
     */
    private val prefs = SecurePreferences(ApplicationProvider.getApplicationContext())
    private val checker = AccessChecker(PaymentRepository(api), prefs)
    private val viewModel = PaymentViewModel(PaymentRepository(api), checker, prefs)
    private val state get() = viewModel.uiState.value

    @Test
    fun ordersGoOutUnderTheirMappedTypeAndRetryRepeatsTheLastOne() {
        // "quiz" and "bundle" both go out as "test", the Pro Pass order goes out as "pro_pass"
        // with item 0, and "SERIES" is lowercased. Retry then resends the last order.
        viewModel.initializePayment(201, "quiz")
        viewModel.initializePayment(7, "bundle")
        viewModel.initiateProPassOrder()
        viewModel.initializePayment(31, "SERIES")
        viewModel.retryOrder()
        assertEquals(
            listOf("test" to 201L, "test" to 7L, "pro_pass" to 0L, "series" to 31L, "series" to 31L),
            orders.map { it.itemType to it.itemId }
        )
        assertEquals("order_5", state.orderResponse?.order?.id)

        refuseOrders = true
        viewModel.retryOrder()
        // With the proxy answering 409, the error carries the status code, loading ends, and the
        // membership fetched earlier is kept.
        assertEquals("Could not initialize payment order (409).", state.errorMessage)
        assertFalse(state.isLoading)
        assertEquals("free", state.membership?.status)
    }

    @Test
    fun onlyAVerifiedPassOrAPassTheServerReportsGrantsTheProPass() {
        viewModel.initializePayment(103, "test")
        // Verifying a plain test order succeeds but grants no pass, since the item isn't a pass
        // and the membership says free.
        viewModel.onVerifyPayment("order_1", "pay_1", "sig")
        assertTrue(state.isPaymentSuccess)
        assertFalse(checker.hasActivePass() || prefs.hasProPass())

        refuseVerification = true
        viewModel.initiateProPassOrder()
        // A 400 from verification fails the payment and grants nothing.
        viewModel.onVerifyPayment("order_2", "pay_2", "bad")
        assertEquals("Payment verification failed (400).", state.errorMessage)
        assertFalse(state.isPaymentSuccess)
        assertFalse(checker.hasActivePass() || prefs.hasProPass())

        // The server's membership still says free, so the pass comes from the verified order alone.
        refuseVerification = false
        viewModel.onVerifyPayment("order_2", "pay_2", "sig")
        assertTrue(state.isPaymentSuccess && checker.hasActivePass() && prefs.hasProPass())

        // Built without preferences, this checker can learn of a pass only from the server's
        // membership, which is set to active next.
        val otherChecker = AccessChecker(PaymentRepository(api), null)
        val seriesViewModel = PaymentViewModel(PaymentRepository(api), otherChecker)
        membership = MembershipResponse(success = true, rawIsActive = "active", status = "active")
        seriesViewModel.initializePayment(31, "series")
        seriesViewModel.onVerifyPayment("order_3", "pay_3", "sig")
        assertTrue(otherChecker.hasActivePass())
    }

    @Test
    fun membershipCountsAsAPassOnlyWhenSucceededAndNotNegative() {
        // Builds a membership from only the given fields and reads its pass flag.
        fun pass(success: Boolean = true, status: String? = null, flag: Any? = null) =
            MembershipResponse(success = success, rawHasProPass = flag, status = status).hasProPass
        // A failed response never counts, even with an active status and a true flag.
        assertFalse(pass(success = false, status = "active", flag = true))
        // A negative status outweighs a true flag, and " Expired " shows the status is trimmed and
        // compared without case.
        assertFalse(pass(status = " Expired ", flag = true))
        assertFalse(pass(status = "cancelled", flag = "yes"))
        // Without a status the flag decides: "Yes" and 1.0 read as true, and "no" reads as false.
        assertTrue(pass(flag = "Yes"))
        assertTrue(pass(flag = 1.0))
        assertFalse(pass(flag = "no"))
        // A success-like status such as "Captured" counts on its own, while "pending" and an empty
        // response don't.
        assertTrue(pass(status = "Captured"))
        assertFalse(pass(status = "pending"))
        assertFalse(pass())
    }

    @Test
    fun purchaseStatusAndTypeDecideWhatCountsAndWhatIsAPass() {
        fun item(status: String, type: String = "test", title: String = "UPSC Polity Sectional Test") =
            PurchaseItem(id = 1, itemType = type, itemId = 103, itemTitle = title, orderId = "order_1", status = status)
        // Status checks ignore case, and "refunded" falls into none of the three groups.
        assertTrue(listOf("PAID", "captured", "Success", "completed", "active").all { item(it).isSuccessful() })
        assertTrue(item("Created").isPending() && item("pending").isPending() && item("FAILED").isFailed())
        val refunded = item("refunded")
        assertFalse(refunded.isSuccessful() || refunded.isPending() || refunded.isFailed())

        // A pass is recognised by its type, compared trimmed and without case, by the type
        // "membership", or by its title. It counts only once paid, and a paid item of any other
        // kind is not a pass.
        assertTrue(item("paid", type = " Pro_Pass ").isProPass())
        assertTrue(item("paid", type = "membership").isProPass())
        assertTrue(item("paid", title = "SoloTutes Pro Pass").isProPass())
        assertFalse(item("created", type = "pro_pass").isProPass())
        assertFalse(item("failed", title = "SoloTutes Pro Pass").isProPass())
        assertFalse(item("paid").isProPass())
        assertFalse(item("paid", type = "series", title = "SSC CGL Full Mock Series").isProPass())
    }
}
