/*
 * Holds one revision note decoded from snake_case keys; keys that are absent leave conceptId at 0,
 * the four non-null texts empty and the two nullable texts null.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RevisionNoteItem(
    @Json(name = "concept_id") val conceptId: Long = 0,
    @Json(name = "explanation") val explanation: String = "",
    @Json(name = "explanation_hi") val explanationHi: String? = null,
    @Json(name = "explanation_img") val explanationImg: String? = null,
    @Json(name = "key_concept") val keyConcept: String = "",
    @Json(name = "takeaway") val takeaway: String = "",
    @Json(name = "correct_fact") val correctFact: String = ""
)
