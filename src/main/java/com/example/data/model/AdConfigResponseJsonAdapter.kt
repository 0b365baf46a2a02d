/*
 * Converts between AdConfigResponse and JSON objects with snake_case keys for Moshi, in both
 * directions. fromJson looks up each key's index in the options table, reads the value with one of
 * three shared delegate adapters, and clears that key's bit in a presence mask. When all 18 keys
 * were seen, it calls the constructor directly. Otherwise it passes the mask to Kotlin's synthetic
 * default-argument constructor, which is found by reflection and cached. toJson writes every
 * property back under the same names in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class AdConfigResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AdConfigResponse>() {
 /**
  * Each entry's position is the index selectName returns, and that index is tied to a branch and a
  * mask bit in fromJson, so an entry can only be reordered or inserted together with those.
  */
 private val options: JsonReader.Options = JsonReader.Options.of("success", "ads_enabled", "banner_ad_unit_id", "interstitial_ad_unit_id", "rewarded_ad_unit_id", "rewarded_interstitial_id", "app_open_ad_unit_id", "native_ad_unit_id", "notif_streak_title", "notif_streak_body", "notif_daily_title", "notif_daily_body", "maintenance_mode", "pro_pass_price", "pro_pass_regular_price",
      "free_ai_limit", "reward_ai_bonus", "message")

 /**
  * There is one delegate per value type, shared by every property of that type; when a non-null
  * property reads as null, fromJson raises the error, not the delegate.
  */
 private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "success")

 private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "bannerAdUnitId")

 private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "freeAiLimit")

 @Volatile
 private var constructorRef: Constructor<AdConfigResponse>? = null

 /**
  * The primitive locals start at false or 0 only as placeholders, because the synthetic
  * constructor takes primitive slots; for an absent key, the mask tells the constructor to use the
  * declared default instead.
  */
 override fun fromJson(reader: JsonReader): AdConfigResponse {var success: Boolean? = false
 var adsEnabled: Boolean? = false
 var bannerAdUnitId: String? = null
 var interstitialAdUnitId: String? = null
 var rewardedAdUnitId: String? = null
 var rewardedInterstitialId: String? = null
 var appOpenAdUnitId: String? = null
 var nativeAdUnitId: String? = null
 var notifStreakTitle: String? = null
 var notifStreakBody: String? = null
 var notifDailyTitle: String? = null
 var notifDailyBody: String? = null
 var maintenanceMode: Boolean? = false
 var proPassPrice: String? = null
 var proPassRegularPrice: String? = null
 var freeAiLimit: Int? = 0
 var rewardAiBonus: Int? = 0
 var message: String? = null
 // The mask starts with every bit set, meaning all properties are absent; bit n (1 shl n) belongs
 // to option index n and is cleared once that key is read.
 var mask0 = -1
 reader.beginObject()
 while (reader.hasNext()) {
  // A result of -1 means the name is not in options, so the key and its whole value, nested or
  // not, are discarded.
  when (reader.selectName(options)) {
   -1 -> {
// Unknown name, skip it.
    reader.skipName()
    reader.skipValue()
   }
   0 -> {
    // A JSON null here throws instead of falling back to the default; if a key repeats, it is read
    // again and the last value wins.
    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success", "success", reader)
    mask0 = mask0 and 0x1.inv()
   }
   1 -> {
    adsEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adsEnabled", "ads_enabled", reader)
    mask0 = mask0 and 0x2.inv()
   }
   2 -> {
    // Nullable strings accept JSON null and still clear the bit, so an explicit null overrides the
    // constructor's default.
    bannerAdUnitId = nullableStringAdapter.fromJson(reader)
    mask0 = mask0 and 0x4.inv()
   }
   3 -> {
    interstitialAdUnitId = nullableStringAdapter.fromJson(reader)
    mask0 = mask0 and 0x8.inv()
   }
   4 -> {
    rewardedAdUnitId = nullableStringAdapter.fromJson(reader)
    mask0 = mask0 and 0x10.inv()
   }
   5 -> {
    rewardedInterstitialId = nullableStringAdapter.fromJson(reader)
    mask0 = mask0 and 0x20.inv()
   }
   6 -> {
    appOpenAdUnitId = nullableStringAdapter.fromJson(reader)
    mask0 = mask0 and 0x40.inv()
   }
   7 -> {
    nativeAdUnitId = nullableStringAdapter.fromJson(reader)
    mask0 = mask0 and 0x80.inv()
   }
   8 -> {
    notifStreakTitle = nullableStringAdapter.fromJson(reader)
    mask0 = mask0 and 0x100.inv()
   }
   9 -> {
    notifStreakBody = nullableStringAdapter.fromJson(reader)
    mask0 = mask0 and 0x200.inv()
   }
   10 -> {
    notifDailyTitle = nullableStringAdapter.fromJson(reader)
    mask0 = mask0 and 0x400.inv()
   }
   11 -> {
    notifDailyBody = nullableStringAdapter.fromJson(reader)
    mask0 = mask0 and 0x800.inv()
   }
   12 -> {
    maintenanceMode = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maintenanceMode", "maintenance_mode", reader)
    mask0 = mask0 and 0x1000.inv()
   }
   13 -> {
    proPassPrice = nullableStringAdapter.fromJson(reader)
    mask0 = mask0 and 0x2000.inv()
   }
   14 -> {
    proPassRegularPrice = nullableStringAdapter.fromJson(reader)
    mask0 = mask0 and 0x4000.inv()
   }
   15 -> {
    freeAiLimit = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("freeAiLimit", "free_ai_limit", reader)
    mask0 = mask0 and 0x8000.inv()
   }
   16 -> {
    rewardAiBonus = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rewardAiBonus", "reward_ai_bonus", reader)
    mask0 = mask0 and 0x10000.inv()
   }
   17 -> {
    message = nullableStringAdapter.fromJson(reader)
    mask0 = mask0 and 0x20000.inv()
   }
  }
 }
 reader.endObject()
 // -262144 is the complement of 0x3FFFF, the 18 low bits, so it matches only when every key
 // appeared; a payload missing only ads_enabled leaves mask0 at -262142 and takes the reflective
 // path.
 if (mask0 == -262144) {
  // Every property was present, invoke the constructor directly.
  @Suppress("UNCHECKED_CAST", "RemoveExplicitTypeArguments")
  return AdConfigResponse(
   success = success as Boolean,
   adsEnabled = adsEnabled as Boolean,
   bannerAdUnitId = bannerAdUnitId,
   interstitialAdUnitId = interstitialAdUnitId,
   rewardedAdUnitId = rewardedAdUnitId,
   rewardedInterstitialId = rewardedInterstitialId,
   appOpenAdUnitId = appOpenAdUnitId,
   nativeAdUnitId = nativeAdUnitId,
   notifStreakTitle = notifStreakTitle,
   notifStreakBody = notifStreakBody,
   notifDailyTitle = notifDailyTitle,
   notifDailyBody = notifDailyBody,
   maintenanceMode = maintenanceMode as Boolean,
   proPassPrice = proPassPrice,
   proPassRegularPrice = proPassRegularPrice,
   freeAiLimit = freeAiLimit as Int,
   rewardAiBonus = rewardAiBonus as Int,
   message = message
  )
 }
 // The parameter list is the 18 property types, then the Int mask, then the marker class, which
 // together identify the defaults constructor; any property added, removed or retyped must be
 // matched here and in newInstance, which passes mask0 and a null marker.
 val localConstructor = constructorRef ?: AdConfigResponse::class.java.getDeclaredConstructor(
  Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Boolean::class.javaPrimitiveType, String::class.java, String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
 ).also {
  this.constructorRef = it
  it
 }
 return localConstructor.newInstance(
  success, adsEnabled, bannerAdUnitId, interstitialAdUnitId, rewardedAdUnitId, rewardedInterstitialId, appOpenAdUnitId, nativeAdUnitId, notifStreakTitle, notifStreakBody, notifDailyTitle, notifDailyBody, maintenanceMode, proPassPrice, proPassRegularPrice, freeAiLimit, rewardAiBonus, message,
  mask0,
  null
 )
 }

 /**
  * Writes all 18 keys on every call; whether null strings appear as null or are dropped depends on
  * the writer's serializeNulls setting.
  */
 override fun toJson(writer: JsonWriter, value_: AdConfigResponse?) {
  if (value_ == null) {
   throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
  }
  writer.beginObject()
  writer.name("success")
  booleanAdapter.toJson(writer, value_.success)
  writer.name("ads_enabled")
  booleanAdapter.toJson(writer, value_.adsEnabled)
  writer.name("banner_ad_unit_id")
  nullableStringAdapter.toJson(writer, value_.bannerAdUnitId)
  writer.name("interstitial_ad_unit_id")
  nullableStringAdapter.toJson(writer, value_.interstitialAdUnitId)
  writer.name("rewarded_ad_unit_id")
  nullableStringAdapter.toJson(writer, value_.rewardedAdUnitId)
  writer.name("rewarded_interstitial_id")
  nullableStringAdapter.toJson(writer, value_.rewardedInterstitialId)
  writer.name("app_open_ad_unit_id")
  nullableStringAdapter.toJson(writer, value_.appOpenAdUnitId)
  writer.name("native_ad_unit_id")
  nullableStringAdapter.toJson(writer, value_.nativeAdUnitId)
  writer.name("notif_streak_title")
  nullableStringAdapter.toJson(writer, value_.notifStreakTitle)
  writer.name("notif_streak_body")
  nullableStringAdapter.toJson(writer, value_.notifStreakBody)
  writer.name("notif_daily_title")
  nullableStringAdapter.toJson(writer, value_.notifDailyTitle)
  writer.name("notif_daily_body")
  nullableStringAdapter.toJson(writer, value_.notifDailyBody)
  writer.name("maintenance_mode")
  booleanAdapter.toJson(writer, value_.maintenanceMode)
  writer.name("pro_pass_price")
  nullableStringAdapter.toJson(writer, value_.proPassPrice)
  writer.name("pro_pass_regular_price")
  nullableStringAdapter.toJson(writer, value_.proPassRegularPrice)
  writer.name("free_ai_limit")
  intAdapter.toJson(writer, value_.freeAiLimit)
  writer.name("reward_ai_bonus")
  intAdapter.toJson(writer, value_.rewardAiBonus)
  writer.name("message")
  nullableStringAdapter.toJson(writer, value_.message)
  writer.endObject()
 }

 /**
  * The capacity 38 is the exact result length: 21 for the prefix, 16 for the class name and 1 for
  * the closing parenthesis.
  */
 override fun toString(): String = buildString(38) {
  append("GeneratedJsonAdapter(").append("AdConfigResponse").append(')')
 }
}
