package com.example.data.util

/**
 * Why an item is open or locked, in the order AccessChecker tries them.
 */
enum class AccessReason {
    FREE_TEST,
    PAYWALL_LOCKED,
    ACTIVE_PASS,
    PURCHASED_SERIES,
    PURCHASED_TEST
}

/**
 * AccessChecker's verdict on a test or series: whether it opens, whether the paywall shows, and
 * the badge and action texts the screens display.
 */
data class AccessEvaluation(
    val hasAccess: Boolean,
    val showPaywall: Boolean,
    val reason: AccessReason,
    val badgeText: String,
    val actionText: String
)
