/*
 * Decides whether the user may open a test or a series by combining a pro-pass flag, membership
 * and purchase lists loaded through PaymentRepository, per-item flags on the test or series, and a
 * demo-account switch in SecurePreferences. getEntitlements is the only path that fetches. It
 * refreshes the cached entitlements under a mutex at most once per TTL window. The suspend check
 * methods call it first and then walk a fixed priority of rules that ends in a paywall result. The
 * Sync evaluators apply the same priority to whatever was cached last, without fetching.
 * hasActivePassFlow mirrors the pass flag and is written by fetches, successful checks, local
 * grants and clearCache.
 */
package com.example.data.util

import com.example.data.local.SecurePreferences
import com.example.data.model.MembershipResponse
import com.example.data.model.PurchaseItem
import com.example.data.model.SeriesItem
import com.example.data.model.TestItem
import com.example.data.repository.PaymentRepository
import com.example.data.repository.Resource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AccessChecker(
    private val paymentRepository: PaymentRepository,
    private val securePreferences: SecurePreferences? = null
) {
    /**
     * Serializes getEntitlements so that overlapping callers do not fetch twice. A caller that
     * waited on the lock finds a fresh timestamp and receives the cache instead.
     */
    private val mutex = Mutex()
    private var cachedMembership: MembershipResponse? = null
    private var cachedPurchases: List<PurchaseItem> = emptyList()
    /**
     * Zero means never fetched: with a real clock, now minus zero always exceeds the TTL, so the
     * first call fetches.
     */
    private var lastFetchTimestamp: Long = 0
    /**
     * Equals 60000 ms. A fetch at t=1,000,000 is reused by calls up to t=1,059,999, and a call at
     * t=1,060,000 fetches again.
     */
    private val cacheTtlMs: Long = 60 * 1000 // 60 seconds cache TTL

    // Reactive flag recording whether an active pro pass or pro purchase exists
    private val _hasActivePassFlow = MutableStateFlow(false)
    val hasActivePassFlow: StateFlow<Boolean> = _hasActivePassFlow.asStateFlow()

    /**
     * Immediately synchronously check if the user has an active Pro Pass
     * from either the reactive state or loaded membership/purchases.
     */
    fun hasActivePass(): Boolean {
        // The demo check comes first, so a demo account reports no pass even when the flow or the
        // caches say otherwise.
        if (securePreferences?.isDemoAccount() == true) return false
        // Unlike the check methods, this does not consult the persisted flag in SecurePreferences.
        if (_hasActivePassFlow.value) return true
        if (cachedMembership?.hasProPass == true) return true
        if (cachedPurchases.any { it.isProPass() }) return true
        return false
    }

    /**
     * Same result as hasActivePass, including the demo rule.
     */
    fun hasProPass(): Boolean = hasActivePass()

    /**
     * Sets the persisted flag and the flow without contacting the repository. The next fetch in
     * getEntitlements overwrites both with the fetched result.
     */
    fun grantProPassLocally() {
        // Local unlock stored in SecurePreferences
        securePreferences?.setHasProPass(true)
        _hasActivePassFlow.value = true
    }

    /**
     * Loads membership and purchases, served from cache while it is fresh.
     */
    suspend fun getEntitlements(forceRefresh: Boolean = false): Pair<MembershipResponse?, List<PurchaseItem>> {
        // Demo accounts are strictly prevented from any entitlement checks or API queries
        if (securePreferences?.isDemoAccount() == true) {
            // Returns before taking the lock. It clears only the flow and leaves the cached lists
            // and the persisted flag as they were.
            _hasActivePassFlow.value = false
            return Pair(null, emptyList())
        }

        // Captured before waiting on the lock. For a caller that waited, now can be earlier than
        // the timestamp just written, so the difference is negative and the cache is served.
        val now = System.currentTimeMillis()
        return mutex.withLock {
            // An empty cache forces a fetch even inside the TTL. If both calls returned
            // non-Success at t, the timestamp is still t, yet the next call fetches again because
            // nothing was cached.
            val shouldFetch = forceRefresh ||
                    (now - lastFetchTimestamp >= cacheTtlMs) ||
                    (cachedMembership == null && cachedPurchases.isEmpty())

            if (!shouldFetch) {
                // Because withLock is inline, this return exits getEntitlements itself and the
                // lock is released.
                return Pair(cachedMembership, cachedPurchases)
            }

            // Starts false, so a non-Success resource counts as no pass. If neither call succeeds,
            // false is persisted and published.
            var hasPro = false
            try {
                // Load membership
                val memResource = paymentRepository.getMembership()
                if (memResource is Resource.Success) {
                    cachedMembership = memResource.data
                    if (memResource.data.hasProPass) {
                        hasPro = true
                    }
                }

                // Load purchases
                val purResource = paymentRepository.getPurchases()
                if (purResource is Resource.Success) {
                    val purSet = purResource.data
                    // Only successful purchases are kept, so every later lookup sees just those.
                    cachedPurchases = purSet.purchases.filter { it.isSuccessful() }
                    if (cachedPurchases.any { it.isProPass() }) {
                        hasPro = true
                    }
                }

                // Persist state flag and update reactive flow
                securePreferences?.setHasProPass(hasPro)
                _hasActivePassFlow.value = hasPro

                // Reached only when neither call throws. If getPurchases throws, the new
                // membership stays cached but the timestamp stays old, so the next call retries.
                lastFetchTimestamp = now
            } catch (e: Exception) {
                // On failure fall back to the cached entitlements
            }
            // This may be data from an earlier fetch when this one failed or threw.
            Pair(cachedMembership, cachedPurchases)
        }
    }

    /**
     * Evaluates access for a specific test, fetching/checking entitlements.
     */
    suspend fun checkTestAccess(
        test: TestItem,
        seriesId: Long? = null,
        forceRefresh: Boolean = false
    ): AccessEvaluation {
        // Strict gate: Demo accounts cannot start paid/standard tests
        if (securePreferences?.isDemoAccount() == true) {
            // Demo accounts return before any fetch: free tests open and everything else is
            // locked.
            return if (test.isFree) {
                AccessEvaluation(true, false, AccessReason.FREE_TEST, "FREE", "Start Test")
            } else {
                AccessEvaluation(false, true, AccessReason.PAYWALL_LOCKED, "PAID", "Locked (Demo Account)")
            }
        }

        // Fetching first lets hasActivePass below see the flow value just refreshed.
        val (membership, purchases) = getEntitlements(forceRefresh)

        // 1. Check Active Pro Pass (either reactive state or fetched flags)
        val hasPro = hasActivePass() ||
                membership?.hasProPass == true ||
                purchases.any { it.isProPass() } ||
                (securePreferences?.hasProPass() == true)

        // Any single source is enough. The persisted flag counts too, so a locally granted pass
        // unlocks while the cache is being served. A positive result is pushed back into the flow.
        if (hasPro) {
            _hasActivePassFlow.value = true
            return AccessEvaluation(
                hasAccess = true,
                showPaywall = false,
                reason = AccessReason.ACTIVE_PASS,
                badgeText = "PASS UNLOCKED",
                actionText = "Start Test"
            )
        }

        // Fall back to the test's first series term when no series id is given
        val testSeries = test.terms?.testSeries?.firstOrNull()?.id?.toLong()
        // An explicit seriesId wins even when it is 0. With seriesId = 0 the first series term is
        // ignored and the positive check below skips the series step entirely.
        val effectiveSeriesId = seriesId ?: testSeries

        // 2. Check Series Purchase
        if (effectiveSeriesId != null && effectiveSeriesId > 0) {
            // itemType is matched without regard to case and compared with the effective series
            // id. A test-type purchase never satisfies this step.
            val seriesPurchased = purchases.any {
                it.itemType.equals("series", ignoreCase = true) &&
                        it.itemId == effectiveSeriesId &&
                        it.isSuccessful()
            }
            if (seriesPurchased) {
                return AccessEvaluation(
                    hasAccess = true,
                    showPaywall = false,
                    reason = AccessReason.PURCHASED_SERIES,
                    badgeText = "SERIES UNLOCKED",
                    actionText = "Start Test"
                )
            }
        }

        // 3. Check Individual Test Purchase
        val testPurchased = purchases.any {
            it.itemType.equals("test", ignoreCase = true) &&
                    it.itemId == test.id &&
                    it.isSuccessful()
        }
        if (testPurchased) {
            return AccessEvaluation(
                hasAccess = true,
                showPaywall = false,
                reason = AccessReason.PURCHASED_TEST,
                badgeText = "PURCHASED",
                actionText = "Start Test"
            )
        }

        // 4. Evaluate hasAccess / isLocked flags directly
        val hasAccessFlag = test.hasAccess == true || test.isLockedField == false
        // Item flags from the test itself. hasAccess must be exactly true or isLockedField exactly
        // false, so null values fall through to the free/paid decision.
        if (hasAccessFlag) {
            return AccessEvaluation(
                hasAccess = true,
                showPaywall = false,
                reason = AccessReason.PURCHASED_TEST,
                badgeText = "UNLOCKED",
                actionText = "Start Test"
            )
        }

        // 5. Apply Paywall flags
        if (test.isFree) {
            return AccessEvaluation(
                hasAccess = true,
                showPaywall = false,
                reason = AccessReason.FREE_TEST,
                badgeText = "FREE",
                actionText = "Start Test"
            )
        } else {
            // For price 499 the label reads "Unlock • ₹499". With no price it is just "Unlock".
            return AccessEvaluation(
                hasAccess = false,
                showPaywall = true,
                reason = AccessReason.PAYWALL_LOCKED,
                badgeText = "PAID",
                actionText = "Unlock" + (if (test.price != null) " • ₹${test.price}" else "")
            )
        }
    }

    /**
     * Evaluates access for a series.
     */
    suspend fun checkSeriesAccess(
        series: SeriesItem,
        forceRefresh: Boolean = false
    ): AccessEvaluation {
        // Strict gate: Demo accounts cannot access any series
        if (securePreferences?.isDemoAccount() == true) {
            // Demo accounts are locked out of every series whatever its price, with no fetch.
            return AccessEvaluation(false, true, AccessReason.PAYWALL_LOCKED, "LOCKED", "Locked (Demo Account)")
        }

        val (membership, purchases) = getEntitlements(forceRefresh)

        // 1. Active Pro Pass (either reactive state or fetched flags)
        val hasPro = hasActivePass() ||
                membership?.hasProPass == true ||
                purchases.any { it.isProPass() } ||
                (securePreferences?.hasProPass() == true)

        if (hasPro) {
            _hasActivePassFlow.value = true
            return AccessEvaluation(
                hasAccess = true,
                showPaywall = false,
                reason = AccessReason.ACTIVE_PASS,
                badgeText = "PASS UNLOCKED",
                actionText = "Enrolled"
            )
        }

        // 2. Series Purchase
        val seriesPurchased = purchases.any {
            it.itemType.equals("series", ignoreCase = true) &&
                    it.itemId == series.id &&
                    it.isSuccessful()
        }

        // The series' own hasAccess flag unlocks it as if purchased.
        if (seriesPurchased || series.hasAccess) {
            return AccessEvaluation(
                hasAccess = true,
                showPaywall = false,
                reason = AccessReason.PURCHASED_SERIES,
                badgeText = "ENROLLED",
                actionText = "Active Access"
            )
        }

        // A series with no price is treated as free and reuses the FREE_TEST reason.
        if (series.price == null) {
            return AccessEvaluation(
                hasAccess = true,
                showPaywall = false,
                reason = AccessReason.FREE_TEST,
                badgeText = "FREE",
                actionText = "Explore Series"
            )
        }

        // The badge shows the series price text rather than a fixed label.
        return AccessEvaluation(
            hasAccess = false,
            showPaywall = true,
            reason = AccessReason.PAYWALL_LOCKED,
            badgeText = series.price ?: "PRO",
            actionText = "Unlock Series"
        )
    }

    /**
     * Synchronous access evaluation using the last loaded cached entitlements.
     */
    fun evaluateTestAccessSync(
        test: TestItem,
        seriesId: Long? = null
    ): AccessEvaluation {
        // Reads the cached fields without the mutex and copies them into locals so one evaluation
        // sees a single snapshot. No fetch happens, so the result is only as fresh as the last
        // getEntitlements or clearCache.
        val mem = cachedMembership
        val purchases = cachedPurchases

        val hasPro = hasActivePass() ||
                mem?.hasProPass == true ||
                purchases.any { it.isProPass() } ||
                (securePreferences?.hasProPass() == true)

        if (hasPro) {
            return AccessEvaluation(
                hasAccess = true,
                showPaywall = false,
                reason = AccessReason.ACTIVE_PASS,
                badgeText = "PASS UNLOCKED",
                actionText = "Start Test"
            )
        }

        val testSeries = test.terms?.testSeries?.firstOrNull()?.id?.toLong()
        val effectiveSeriesId = seriesId ?: testSeries

        if (effectiveSeriesId != null && effectiveSeriesId > 0) {
            val seriesPurchased = purchases.any {
                it.itemType.equals("series", true) && it.itemId == effectiveSeriesId && it.isSuccessful()
            }
            if (seriesPurchased) {
                return AccessEvaluation(
                    hasAccess = true,
                    showPaywall = false,
                    reason = AccessReason.PURCHASED_SERIES,
                    badgeText = "SERIES UNLOCKED",
                    actionText = "Start Test"
                )
            }
        }

        val testPurchased = purchases.any {
            it.itemType.equals("test", true) && it.itemId == test.id && it.isSuccessful()
        }

        // Test purchases and item flags are merged into one step. The badge still tells them
        // apart.
        if (testPurchased || (test.hasAccess == true || test.isLockedField == false)) {
            return AccessEvaluation(
                hasAccess = true,
                showPaywall = false,
                reason = AccessReason.PURCHASED_TEST,
                badgeText = if (testPurchased) "PURCHASED" else "UNLOCKED",
                actionText = "Start Test"
            )
        }

        if (test.isFree) {
            return AccessEvaluation(
                hasAccess = true,
                showPaywall = false,
                reason = AccessReason.FREE_TEST,
                badgeText = "FREE",
                actionText = "Start Test"
            )
        } else {
            return AccessEvaluation(
                hasAccess = false,
                showPaywall = true,
                reason = AccessReason.PAYWALL_LOCKED,
                badgeText = "PAID",
                actionText = "Unlock" + (if (test.price != null) " • ₹${test.price}" else "")
            )
        }
    }

    /**
     * Mirrors checkSeriesAccess using only cached data. Demo status affects it only through
     * hasActivePass.
     */
    fun evaluateSeriesAccessSync(series: SeriesItem): AccessEvaluation {
        val mem = cachedMembership
        val purchases = cachedPurchases

        val hasPro = hasActivePass() ||
                mem?.hasProPass == true ||
                purchases.any { it.isProPass() } ||
                (securePreferences?.hasProPass() == true)

        if (hasPro) {
            return AccessEvaluation(true, false, AccessReason.ACTIVE_PASS, "PASS UNLOCKED", "Enrolled")
        }

        val seriesPurchased = purchases.any {
            it.itemType.equals("series", true) && it.itemId == series.id && it.isSuccessful()
        }

        if (seriesPurchased || series.hasAccess) {
            return AccessEvaluation(true, false, AccessReason.PURCHASED_SERIES, "ENROLLED", "Active Access")
        }

        if (series.price == null) {
            return AccessEvaluation(true, false, AccessReason.FREE_TEST, "FREE", "Explore Series")
        }

        return AccessEvaluation(false, true, AccessReason.PAYWALL_LOCKED, series.price ?: "PRO", "Unlock Series")
    }

    /**
     * Resetting the timestamp to zero makes the next getEntitlements fetch. Clearing the persisted
     * flag also undoes grantProPassLocally.
     */
    fun clearCache() {
        cachedMembership = null
        cachedPurchases = emptyList()
        lastFetchTimestamp = 0
        _hasActivePassFlow.value = false
        securePreferences?.setHasProPass(false)
    }
}
