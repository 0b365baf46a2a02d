/*
 * Holds one student's profile, with most fields nullable, plus when this copy was cached.
 */
package com.example.data.local.entity

/**
 * If not passed, cachedAtTimestamp is set to the current epoch milliseconds at construction.
 */
data class StudentProfileEntity(
    val studentId: Long,
    val name: String,
    val rollNo: String?,
    val email: String?,
    val phone: String?,
    val dob: String?,
    val gender: String?,
    val membership: String?,
    val createdAt: String?,
    val cachedAtTimestamp: Long = System.currentTimeMillis()
)
