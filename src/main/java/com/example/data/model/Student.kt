/*
 * Models a student record decoded by Moshi from JSON that may carry id, birth date and preferences
 * under either of two key spellings. Computed properties resolve each pair to one value: the first
 * key is tried, then the alternate, then a default. Demo and membership checks build on those
 * resolved values.
 */
package com.example.data.model

import com.example.data.local.SecurePreferences
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Locale

@JsonClass(generateAdapter = true)
data class Student(
    @Json(name = "id") val id: Long? = null,
    @Json(name = "student_id") val studentId: Long? = null,
    @Json(name = "name") val name: String = "",
    @Json(name = "roll_no") val rollNo: String? = null,
    @Json(name = "email") val email: String? = null,
    @Json(name = "phone") val phone: String? = null,
    @Json(name = "dob") val dob: String? = null,
    @Json(name = "date_of_birth") val dateOfBirth: String? = null,
    @Json(name = "gender") val gender: String? = null,
    @Json(name = "membership") val membership: String? = null,
    @Json(name = "profile_image") val profileImage: String? = null,
    
    // Preferences: keys mapped into lists / strings
    @Json(name = "pref_exam") val rawPrefExam: List<String>? = null,
    @Json(name = "pref_subject") val rawPrefSubject: List<String>? = null,
    @Json(name = "pref_level") val rawPrefLevel: Any? = null,              // May arrive as a list or a string
    
    // Alternative keys for the same preferences
    @Json(name = "exam_preferences") val rawExamPreferences: List<String>? = null,
    @Json(name = "subject_preferences") val rawSubjectPreferences: List<String>? = null,
    @Json(name = "level_preferences") val rawLevelPreferences: String? = null,
    
    @Json(name = "created_at") val createdAt: String? = null
) {
    // Helper properties that pick the first available value
    val displayId: Long
        get() = id ?: studentId ?: 0L
        
    /**
     * Blank strings are skipped, so a dob of "  " falls through to dateOfBirth, and null results
     * when both are blank.
     */
    val displayDob: String?
        get() = dob?.takeIf { it.isNotBlank() } ?: dateOfBirth?.takeIf { it.isNotBlank() }

    /**
     * Only null falls through here, so an empty pref_exam list still wins over exam_preferences.
     */
    val examPreferences: List<String>
        get() = rawPrefExam ?: rawExamPreferences ?: emptyList()
        
    val subjectPreferences: List<String>
        get() = rawPrefSubject ?: rawSubjectPreferences ?: emptyList()
        
    /**
     * Typed Any so either JSON shape decodes; a list keeps only its first element, e.g.
     * ["hard","easy"] gives "hard", while null or any other type falls back to level_preferences.
     */
    val levelPreferences: String?
        get() = when (val lvl = rawPrefLevel) {
            is List<*> -> lvl.firstOrNull()?.toString()
            is String -> lvl
            else -> rawLevelPreferences
        }

    val hasSetPreferences: Boolean
        get() = examPreferences.isNotEmpty() || subjectPreferences.isNotEmpty() || !levelPreferences.isNullOrBlank()

    fun isDemo(): Boolean {
        // With both ids null, displayId is 0, not -1, so this needs the demo roll number.
        return rollNo == SecurePreferences.DEMO_ROLL_NO || displayId == -1L
    }

    val hasProPass: Boolean
        get() {
            // A null membership returns false; "Pro Pass" becomes "pro pass" and matches, while
            // "inactive" fails because only "active" needs an exact match.
            val memVal = membership?.trim()?.lowercase(Locale.US) ?: return false
            return memVal.contains("pro") || 
                   memVal.contains("pass") || 
                   memVal.contains("premium") || 
                   memVal == "active" || 
                   memVal.contains("all_access")
        }
}
