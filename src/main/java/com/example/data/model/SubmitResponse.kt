package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// ── Submit ────────────────────────────────────────────────────────────────────

@JsonClass(generateAdapter = true)
data class SubmitResponse(
    @Json(name = "success")    val success: Boolean = false,
    @Json(name = "result")     val rawResult: TestResultSummary? = null,
    @Json(name = "result_id")  val resultId: Long? = null,
    @Json(name = "session_id") val sessionId: Long? = null,
    @Json(name = "score")      val score: String? = null,
    @Json(name = "message")    val message: String? = null,
) {
    // Falls back to a summary built from the top-level id fields when no "result" object is present
    val result: TestResultSummary?
        get() = rawResult ?: resultId?.let {
            // Built only when result_id is present, and rebuilt on every read. A missing score
            // becomes "0.00", so result_id 7 alone gives resultId 7 and marks "0.00".
            TestResultSummary(
                resultId     = it,
                rawSessionId = sessionId,
                marks        = score ?: "0.00"
            )
        }
}
