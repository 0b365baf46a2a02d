/*
 * Holds a registration reply whose user fields may arrive at the top level or nested in a student
 * object. Each getter prefers the top-level value, then the nested one, then an empty string.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegisterResponse(
    @Json(name = "success") val success: Boolean = false,

    @Json(name = "name")    val rawName: String? = null,
    @Json(name = "email")   val rawEmail: String? = null,
    @Json(name = "dob")     val rawDob: String? = null,
    @Json(name = "roll_no") val rawRollNo: String? = null,
    @Json(name = "student") val rawStudent: Student? = null,
    @Json(name = "message") val message: String? = null
) {
    val name: String   get() = rawName ?: rawStudent?.name ?: ""
    val email: String  get() = rawEmail ?: rawStudent?.email ?: ""
    /**
     * For dob, a nested dob is tried before dateOfBirth.
     */
    val dob: String    get() = rawDob ?: rawStudent?.dob ?: rawStudent?.dateOfBirth ?: ""
    val rollNo: String get() = rawRollNo ?: rawStudent?.rollNo ?: ""

    /**
     * When no student object was sent, one is built from the merged fields, so callers still get a
     * non-null Student.
     */
    val student: Student get() = rawStudent ?: Student(name = name, rollNo = rollNo, email = email, dob = dob)
}
