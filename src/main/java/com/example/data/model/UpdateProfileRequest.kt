/*
 * Holds the JSON body for a profile update. Every property is nullable and defaults to null, so a
 * request can carry any subset of fields.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Pairs such as pref_exam and exam_preferences are separate JSON keys, and each key is read and
 * written on its own.
 */
@JsonClass(generateAdapter = true)
data class UpdateProfileRequest(
    @Json(name = "name") val name: String? = null,
    @Json(name = "dob") val dob: String? = null,
    @Json(name = "phone") val phone: String? = null,
    @Json(name = "gender") val gender: String? = null,
    @Json(name = "profile_image") val profileImage: String? = null,
    @Json(name = "pref_exam") val prefExam: List<String>? = null,
    @Json(name = "pref_subject") val prefSubject: List<String>? = null,
    @Json(name = "pref_level") val prefLevel: String? = null,
    @Json(name = "exam_preferences") val examPreferences: List<String>? = null,
    @Json(name = "subject_preferences") val subjectPreferences: List<String>? = null,
    @Json(name = "level_preferences") val levelPreferences: String? = null
)
