/*
 * Top-level revision-notes payload; every field has a default, so a missing key falls back to
 * false, 0 or an empty list.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RevisionNotesResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "test_id") val testId: Long = 0L,
    @Json(name = "total_notes") val totalNotes: Int = 0,
    @Json(name = "notes") val notes: List<RevisionNoteItem> = emptyList()
)
