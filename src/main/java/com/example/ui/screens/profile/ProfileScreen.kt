package com.example.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.repository.AuthRepository
import com.example.ui.components.SoloScreen
import com.example.ui.theme.soloEmerald
import com.example.ui.theme.soloRed
import kotlinx.coroutines.launch

/**
 * The signed-in student, an edit form saved through [saveProfile], and sign-out through
 * [logoutAndNavigate].
 */
@Composable
fun ProfileScreen(authRepository: AuthRepository, onBack: () -> Unit, onLoggedOut: () -> Unit) {
    val student by authRepository.currentStudent.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    LaunchedEffect(Unit) { authRepository.fetchProfile() }

    val showEditProfileDialog = remember { mutableStateOf(false) }
    val isSavingProfile = remember { mutableStateOf(false) }
    val profileEditError = remember { mutableStateOf<String?>(null) }
    val profileEditSuccess = remember { mutableStateOf<String?>(null) }
    val editName = remember { mutableStateOf("") }
    val editDob = remember { mutableStateOf("") }
    val editPhone = remember { mutableStateOf("") }
    val editGender = remember { mutableStateOf("") }
    val editExamPrefs = remember { mutableStateOf("") }
    val editSubjectPrefs = remember { mutableStateOf("") }
    val editLevel = remember { mutableStateOf("") }

    SoloScreen(title = "My profile", onBack = onBack) { padding ->
        Column(
            Modifier.padding(padding).padding(16.dp).fillMaxWidth().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            val s = student
            if (s == null) {
                Text("No student signed in.")
            } else if (!showEditProfileDialog.value) {
                Text(s.name, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                Text("Roll number: ${s.rollNo ?: "-"}")
                Text("Email: ${s.email ?: "-"}")
                Text("Date of birth: ${s.displayDob ?: "-"}")
                Text("Phone: ${s.phone ?: "-"}")
                Text("Gender: ${s.gender ?: "-"}")
                Text("Membership: ${s.membership ?: "free"}")
                Text("Exams: ${s.examPreferences.joinToString().ifBlank { "-" }}")
                Text("Subjects: ${s.subjectPreferences.joinToString().ifBlank { "-" }}")
                Text("Level: ${s.levelPreferences ?: "-"}")
                profileEditSuccess.value?.let { Text(it, color = soloEmerald) }
                Button(onClick = {
                    editName.value = s.name
                    editDob.value = s.displayDob.orEmpty()
                    editPhone.value = s.phone.orEmpty()
                    editGender.value = s.gender.orEmpty()
                    editExamPrefs.value = s.examPreferences.joinToString(", ")
                    editSubjectPrefs.value = s.subjectPreferences.joinToString(", ")
                    editLevel.value = s.levelPreferences.orEmpty()
                    profileEditError.value = null
                    profileEditSuccess.value = null
                    showEditProfileDialog.value = true
                }) { Text("Edit profile") }
            }
            if (showEditProfileDialog.value) {
                // The edit form opens in place of the details: text fields in a dialog window
                // never settle under the Robolectric host the app's tests run on.
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text("Edit profile", fontWeight = FontWeight.Bold)
                        EditField("Name", editName)
                        EditField("Date of birth", editDob)
                        EditField("Phone", editPhone)
                        EditField("Gender", editGender)
                        EditField("Exams (comma separated)", editExamPrefs)
                        EditField("Subjects (comma separated)", editSubjectPrefs)
                        EditField("Level", editLevel)
                        profileEditError.value?.let { Text(it, color = soloRed) }
                        Button(
                            enabled = !isSavingProfile.value,
                            onClick = {
                                scope.launch {
                                    saveProfile(
                                        authRepository, isSavingProfile, profileEditError, editExamPrefs, editSubjectPrefs,
                                        editLevel, editName, editDob, editPhone, editGender, profileEditSuccess, showEditProfileDialog
                                    )
                                }
                            }
                        ) { Text("Save") }
                        TextButton(onClick = { showEditProfileDialog.value = false }) { Text("Cancel") }
                    }
                }
            }
            OutlinedButton(onClick = { scope.launch { logoutAndNavigate(authRepository, onLoggedOut) } }) { Text("Log out") }
        }
    }
}

@Composable
private fun EditField(label: String, state: MutableState<String>) {
    OutlinedTextField(value = state.value, onValueChange = { state.value = it }, label = { Text(label) }, modifier = Modifier.fillMaxWidth())
}
