/*
 * Holds a locally stored copy of a test's listing details, where most descriptive fields may be
 * null.
 */
package com.example.data.local.entity

data class CachedTestEntity(
    val id: Long,
    val title: String,
    val excerpt: String?,
    val date: String?,
    val exam: String?,
    val subject: String?,
    val series: String?,
    val testType: String?,
    val access: String,
    val price: String?,
    val instructions: String?,
    val duration: Int,
    val totalQuestions: Int,
    val cachedAtTimestamp: Long = System.currentTimeMillis()
)
