package com.example.data.repository

import com.example.data.model.CreatePaymentOrderResponse

/**
 * Outcome of a payment step: an order ready for checkout, a verified payment, or an error to show.
 */
sealed class PaymentResult {
    data class OrderCreated(val orderResponse: CreatePaymentOrderResponse) : PaymentResult()
    data class Success(val message: String) : PaymentResult()
    data class Error(val message: String) : PaymentResult()
}
