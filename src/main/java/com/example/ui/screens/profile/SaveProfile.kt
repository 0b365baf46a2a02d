/*
 * Saves edited profile fields through the repository and reports progress and outcome through
 * shared Compose state. It raises the saving flag, parses the preference text into lists, and
 * suspends on updateProfile. It then lowers the flag and either shows success and closes the
 * dialog, or shows the error message.
 */
package com.example.ui.screens.profile

import androidx.compose.runtime.MutableState

import com.example.data.repository.AuthRepository
import com.example.data.repository.Resource

suspend fun saveProfile(
    authRepository: AuthRepository,
    isSavingProfile: MutableState<Boolean>,
    profileEditError: MutableState<String?>,
    editExamPrefs: MutableState<String>,
    editSubjectPrefs: MutableState<String>,
    editLevel: MutableState<String>,
    editName: MutableState<String>,
    editDob: MutableState<String>,
    editPhone: MutableState<String>,
    editGender: MutableState<String>,
    profileEditSuccess: MutableState<String?>,
    showEditProfileDialog: MutableState<Boolean>
) {
    isSavingProfile.value = true
    profileEditError.value = null
    
    // Example: "Math, ,Physics " becomes [Math, Physics], and blank input gives an empty list.
    val selectedExams = editExamPrefs.value.split(",").map { it.trim() }.filter { it.isNotBlank() }
    val selectedSubjects = editSubjectPrefs.value.split(",").map { it.trim() }.filter { it.isNotBlank() }
    // A blank level is sent as null rather than as an empty string.
    val selectedLevel = editLevel.value.trim().takeIf { it.isNotBlank() }
    
    val res = authRepository.updateProfile(
        name = editName.value,
        dob = editDob.value,
        phone = editPhone.value,
        gender = editGender.value,
        examPreferences = selectedExams,
        subjectPreferences = selectedSubjects,
        levelPreferences = selectedLevel
    )
    
    isSavingProfile.value = false
    
    // Any other result type leaves both messages unchanged.
    if (res is Resource.Success) {
        profileEditSuccess.value = "Profile updated successfully!"
        showEditProfileDialog.value = false
    } else if (res is Resource.Error) {
        profileEditError.value = res.message
    }
}
