/*
 * Describes one test series decoded from JSON with Moshi. Progress and the three price fields are
 * typed Any? so that numbers and strings both decode, and computed getters turn them into a Double
 * or a rupee-prefixed display string. A price getter returns null for zero, blank or absent
 * values. Getters recompute on every access and keep no state beyond the constructor values.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The generated adapter applies the Kotlin defaults when a key is absent, so only id and name must
 * appear in the JSON.
 */
@JsonClass(generateAdapter = true)
data class SeriesItem(
    @Json(name = "id") val id: Long,
    @Json(name = "name") val name: String,
    @Json(name = "slug") val slug: String = "",
    @Json(name = "description") val description: String? = null,
    @Json(name = "term_img") val termImg: String? = null,
    @Json(name = "test_count") val testCount: Int = 0,
    @Json(name = "completed_tests") val completedTests: Int = 0,
    @Json(name = "remaining_tests") val remainingTests: Int = 0,
    @Json(name = "progress_percent") val rawProgressPercent: Any? = null,
    @Json(name = "price") val rawPrice: Any? = null,
    @Json(name = "regular_price") val rawRegularPrice: Any? = null,
    @Json(name = "sale_price") val rawSalePrice: Any? = null,
    @Json(name = "has_access") val hasAccess: Boolean = false,
    @Json(name = "purchase_count") val purchaseCount: Int = 0,
    @Json(name = "tests_url") val testsUrl: String? = null,
    @Json(name = "tests") val tests: List<TestItem> = emptyList()
) {
    // Raw values may arrive as either numbers or strings.
    val progressPercent: Double get() = when (val v = rawProgressPercent) {
        is Number -> v.toDouble()
        is String -> v.toDoubleOrNull() ?: 0.0
        else -> 0.0
    }

    /**
     * Numbers are truncated, so 499.99 gives "₹499". Strings pass through unchanged with no prefix
     * added, and any other non-null value is converted with toString().
     */
    val price: String? get() = when (val v = rawPrice) {
        is Number -> if (v.toDouble() == 0.0) null else "₹${v.toInt()}"
        is String -> v.takeIf { it.isNotBlank() && it != "0" && it != "0.00" }
        else -> v?.toString()
    }

    val regularPrice: String? get() = when (val v = rawRegularPrice) {
        is Number -> if (v.toDouble() > 0.0) "₹${v.toInt()}" else null
        is String -> {
            // Trimming and dropping one leading ₹ lets " ₹1299.50" parse as 1299.5, which gives
            // "₹1299".
            val num = v.trim().removePrefix("₹").toDoubleOrNull()
            if (num != null && num > 0.0) "₹${num.toInt()}"
            else v.takeIf { num == null && it.isNotBlank() && it != "0" && it != "0.00" }?.let {
                if (it.startsWith("₹")) it else "₹$it"
            }
        }
        else -> null
    }
    
    // Falls back to the plain price when no usable sale price is present.
    val salePrice: String? get() = when (val v = rawSalePrice) {
        is Number -> if (v.toDouble() > 0.0) "₹${v.toInt()}" else null
        is String -> {
            // This uses the same parsing as regularPrice. When it yields null, the price fallback
            // may return a string without the ₹ prefix.
            val num = v.trim().removePrefix("₹").toDoubleOrNull()
            if (num != null && num > 0.0) "₹${num.toInt()}"
            else v.takeIf { num == null && it.isNotBlank() && it != "0" && it != "0.00" }?.let {
                if (it.startsWith("₹")) it else "₹$it"
            }
        }
        else -> null
    } ?: price
}
