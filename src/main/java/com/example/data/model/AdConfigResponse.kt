package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// ── Ad Config models
@JsonClass(generateAdapter = true)
data class AdConfigResponse(
    @Json(name = "success")                 val success               : Boolean = true,
    @Json(name = "ads_enabled")             val adsEnabled            : Boolean = true,
    @Json(name = "banner_ad_unit_id")       val bannerAdUnitId        : String? = null,
    @Json(name = "interstitial_ad_unit_id") val interstitialAdUnitId  : String? = null,
    @Json(name = "rewarded_ad_unit_id")     val rewardedAdUnitId      : String? = null,
    @Json(name = "rewarded_interstitial_id") val rewardedInterstitialId: String? = null,
    @Json(name = "app_open_ad_unit_id")     val appOpenAdUnitId       : String? = null,
    @Json(name = "native_ad_unit_id")       val nativeAdUnitId        : String? = null,
    @Json(name = "notif_streak_title")      val notifStreakTitle      : String? = null,
    @Json(name = "notif_streak_body")       val notifStreakBody       : String? = null,
    @Json(name = "notif_daily_title")       val notifDailyTitle       : String? = null,
    @Json(name = "notif_daily_body")        val notifDailyBody        : String? = null,
    @Json(name = "maintenance_mode")        val maintenanceMode       : Boolean = false,
    @Json(name = "pro_pass_price")          val proPassPrice          : String? = null,
    @Json(name = "pro_pass_regular_price")  val proPassRegularPrice   : String? = null,
    @Json(name = "free_ai_limit")           val freeAiLimit           : Int = 1,
    @Json(name = "reward_ai_bonus")         val rewardAiBonus         : Int = 2,
    @Json(name = "message")                 val message               : String? = null
)
