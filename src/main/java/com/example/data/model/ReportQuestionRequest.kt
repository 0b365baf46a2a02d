/*
 * Request body for reporting a problem with a question, serialized with snake_case keys; test,
 * session and item type are optional.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The secondary constructor passes comment as description, leaves test and session null, and
 * defaults item type to one_liner.
 */
@JsonClass(generateAdapter = true)
data class ReportQuestionRequest(
    @Json(name = "question_id")  val questionId: Long,
    @Json(name = "test_id")      val testId: Long? = null,
    @Json(name = "session_id")   val sessionId: Long? = null,
    @Json(name = "issue_type")   val issueType: String,
    @Json(name = "description")  val description: String,
    @Json(name = "item_type")    val itemType: String? = null
) {
    /** Convenience constructor without test/session context */
    constructor(
        question_id: Long,
        issue_type: String,
        comment: String,
        item_type: String = "one_liner"
    ) : this(question_id, null, null, issue_type, comment, item_type)
}
