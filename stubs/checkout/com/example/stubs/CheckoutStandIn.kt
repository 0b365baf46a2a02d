package com.example.stubs

import android.content.Context
import com.example.data.model.RazorpayOrderInfo

/**
 * Stand-in for the payment gateway's checkout, the step between creating an order on the backend
 * and verifying its payment. No payment service is behind it: every checkout ends unpaid.
 */
object CheckoutStandIn {
    sealed class Outcome {
        /** The gateway's payment id and its signature over the order, for the backend to verify. */
        data class Paid(val paymentId: String, val signature: String) : Outcome()
        data class NotPaid(val reason: String) : Outcome()
    }

    /**
     * Left null by the app, so checkout answers unpaid; only tests set it, to play a customer who
     * pays.
     */
    @Volatile
    var payer: ((RazorpayOrderInfo) -> Outcome)? = null

    /**
     * Runs the checkout for the order with the gateway key the backend gave.
     */
    fun open(context: Context?, keyId: String, order: RazorpayOrderInfo): Outcome =
        payer?.invoke(order) ?: Outcome.NotPaid("Payment was not completed. No payment was taken.")
}
