/*
 * Models one page of list results whose entries may arrive under any of three JSON keys, together
 * with paging and reading-progress counters. Every constructor parameter has a default, so keys
 * missing from the JSON still decode.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OneLinersResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "page") val page: Int = 1,
    @Json(name = "per_page") val perPage: Int = 20,
    @Json(name = "total") val total: Int = 0,
    @Json(name = "pages") val pages: Int = 1,
    @Json(name = "has_more") val hasMore: Boolean = false,
    @Json(name = "posts") val rawPosts: List<OneLinerItem>? = null,
    @Json(name = "one_liners") val rawOneLiners: List<OneLinerItem>? = null,
    @Json(name = "items") val rawItems: List<OneLinerItem>? = null,
    @Json(name = "total_questions") val totalQuestions: Int = 0,
    @Json(name = "progress_percent") val progressPercent: Int = 0,
    @Json(name = "read_count") val readCount: Int = 0
) {
    /**
     * Prefers one_liners, then items, then posts, and yields an empty list when all three are
     * null.
     */
    val oneLiners: List<OneLinerItem>
        get() = rawOneLiners ?: rawItems ?: rawPosts ?: emptyList()
    
    val items: List<OneLinerItem>
        get() = oneLiners

    /**
     * Same fallback chain, but it checks the posts key first.
     */
    val posts: List<OneLinerItem>
        get() = rawPosts ?: rawOneLiners ?: rawItems ?: emptyList()
}
