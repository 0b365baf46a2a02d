/*
 * Describes one purchase record read from JSON and classifies it by its status and type strings.
 * The amount accepts any JSON value and is exposed as text, and isProPass combines a type or title
 * match with isSuccessful.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Locale

@JsonClass(generateAdapter = true)
data class PurchaseItem(
    @Json(name = "id") val id: Long,
    @Json(name = "item_type") val itemType: String,
    @Json(name = "item_id") val itemId: Long,
    @Json(name = "item_title") val itemTitle: String = "",
    @Json(name = "order_id") val orderId: String,
    @Json(name = "payment_id") val paymentId: String? = null,
    @Json(name = "amount") val rawAmount: Any? = null,
    @Json(name = "status") val status: String,
    @Json(name = "created_at") val createdAt: String = ""
) {
    /**
     * Numbers are truncated by toInt, so 499.99 gives "499"; a missing amount gives "0"; strings
     * pass unchanged.
     */
    val amount: String
        get() = when (val raw = rawAmount) {
            null -> "0"
            is Number -> raw.toInt().toString()
            is String -> raw
            else -> raw.toString()
        }

    fun isSuccessful(): Boolean {
        // Case-insensitive exact match; any other status, such as "refunded", counts as not
        // successful.
        return status.equals("success", ignoreCase = true) ||
               status.equals("completed", ignoreCase = true) ||
               status.equals("active", ignoreCase = true) ||
               status.equals("captured", ignoreCase = true) ||
               status.equals("paid", ignoreCase = true)
    }

    fun isProPass(): Boolean {
        // Locale.US keeps the lowercasing independent of the device locale.
        val cleanType = itemType.trim().lowercase(Locale.US)
        val cleanTitle = itemTitle.trim().lowercase(Locale.US)
        
        val isTypeMatch = cleanType == "pro_pass" || 
                          cleanType == "pass" || 
                          cleanType == "membership" || 
                          cleanType == "subscription" ||
                          cleanType == "pro" ||
                          cleanType == "all_access" ||
                          cleanType == "solotutes_pro_pass"

        // Substring test, so a type "course" with title "Pro Pass Annual" and status "PAID" still
        // returns true.
        val isTitleMatch = cleanTitle.contains("pro pass") || 
                           cleanTitle.contains("pro_pass") || 
                           cleanTitle.contains("membership") ||
                           cleanTitle.contains("all access") ||
                           cleanTitle.contains("pro plan")

        return (isTypeMatch || isTitleMatch) && isSuccessful()
    }

    fun isPending(): Boolean {
        return status.equals("pending", ignoreCase = true) || status.equals("created", ignoreCase = true)
    }

    /**
     * Only "failed" matches here, so a status can fall outside all three checks.
     */
    fun isFailed(): Boolean {
        return status.equals("failed", ignoreCase = true)
    }
}
