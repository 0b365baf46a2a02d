/*
 * Models a JSON object with success, cached, lang, overview and message keys; every field
 * defaults, so missing keys still deserialize.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AiOverviewCacheResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "cached") val cached: Boolean = false,
    @Json(name = "lang") val lang: String = "en",
    @Json(name = "overview") val overview: String = "",
    @Json(name = "message") val message: String? = null
)
