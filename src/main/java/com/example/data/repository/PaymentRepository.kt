package com.example.data.repository

import com.example.data.model.CreatePaymentOrderRequest
import com.example.data.model.MembershipResponse
import com.example.data.model.PurchasesResponse
import com.example.data.model.VerifyPaymentRequest
import com.example.data.remote.SoloTutesApiService

/**
 * Membership, purchases and the two payment steps: an order is created on the backend, paid at
 * checkout, then its signature is verified by the backend, which records the purchase.
 */
class PaymentRepository(
    private val apiService: SoloTutesApiService
) {
    suspend fun getMembership(): Resource<MembershipResponse> {
        return try {
            val response = apiService.getMembership()
            if (response.isSuccessful && response.body() != null) {
                Resource.Success(response.body()!!)
            } else {
                Resource.Error(response.body()?.message ?: "Could not load membership (${response.code()}).")
            }
        } catch (e: Exception) {
            Resource.Error("Network error: ${e.localizedMessage ?: "Unable to load membership."}")
        }
    }

    suspend fun getPurchases(): Resource<PurchasesResponse> {
        return try {
            val response = apiService.getPurchases()
            if (response.isSuccessful && response.body() != null) {
                Resource.Success(response.body()!!)
            } else {
                Resource.Error("Could not load purchases (${response.code()}).")
            }
        } catch (e: Exception) {
            Resource.Error("Network error: ${e.localizedMessage ?: "Unable to load purchases."}")
        }
    }

    suspend fun createOrder(itemId: Long, itemType: String): PaymentResult {
        return try {
            val response = apiService.createPaymentOrder(CreatePaymentOrderRequest(itemType = itemType, itemId = itemId))
            // An order is usable only when the backend reports success and returns the order.
            if (response.isSuccessful && response.body()?.success == true && response.body()?.order != null) {
                PaymentResult.OrderCreated(response.body()!!)
            } else {
                PaymentResult.Error(response.body()?.message ?: "Could not initialize payment order (${response.code()}).")
            }
        } catch (e: Exception) {
            PaymentResult.Error("Network error: ${e.localizedMessage ?: "Payment order creation failed."}")
        }
    }

    suspend fun verifyPayment(razorpayOrderId: String, razorpayPaymentId: String, razorpaySignature: String): PaymentResult {
        return try {
            val response = apiService.verifyPayment(
                VerifyPaymentRequest(
                    razorpayOrderId = razorpayOrderId,
                    razorpayPaymentId = razorpayPaymentId,
                    razorpaySignature = razorpaySignature
                )
            )
            if (response.isSuccessful && response.body()?.success == true) {
                PaymentResult.Success(response.body()?.message ?: "Payment verified. Your access is now active.")
            } else {
                PaymentResult.Error(response.body()?.message ?: "Payment verification failed (${response.code()}).")
            }
        } catch (e: Exception) {
            PaymentResult.Error("Network error: ${e.localizedMessage ?: "Payment verification failed."}")
        }
    }
}
