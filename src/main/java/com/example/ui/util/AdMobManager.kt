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
}
