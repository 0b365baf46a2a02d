package com.example.ui.util

import android.content.Context
import com.example.data.model.AdConfigResponse

/**
 * Stand-in for the ad service: no ad SDK is linked. It keeps the remote ad config the app syncs,
 * and shows no ads.
 */
object AdMobManager {
    /**
     * The last config synced from the backend; null until the first sync.
     */
    @Volatile
    var config: AdConfigResponse? = null
        private set

    /**
     * Nothing to start without an ad SDK; kept so the start sequence stays as the app calls it.
     */
    fun initialize(context: Context) {}

    fun updateConfig(config: AdConfigResponse) {
        this.config = config
    }

    /**
     * Whether a rewarded ad is loaded. No ad service stands behind this stand-in, so it stays
     * false; only tests set it.
     */
    @Volatile
    var rewardedAdAvailable: Boolean = false

    /**
     * Shows a rewarded ad and runs [onRewarded] once it has been watched, or [onUnavailable] with
     * the reason when there is no ad to show.
     */
    fun showRewardedAd(context: Context?, onRewarded: () -> Unit, onUnavailable: (String) -> Unit) {
        if (rewardedAdAvailable) onRewarded() else onUnavailable("No ad is available right now. Please try again later.")
    }
}
