/*
 * Manages the student's session. It signs in with a roll number, a fixed demo account or a Google
 * ID token, registers new students, reads and updates the profile, and logs out. Each successful
 * sign-in or profile change writes the student to SecurePreferences and to the Room profile table,
 * then publishes it through the currentStudent flow, so observers and both stores stay in step.
 * After a non-demo login or registration, migrateDemoAttempts pushes locally stored demo attempts
 * to the backend. Network and parse failures come back as Resource or AuthResult errors instead of
 * being thrown, and profile reads fall back to the Room cache when no endpoint returns a student.
 */
package com.example.data.repository

import android.content.Context
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import com.example.data.local.SecurePreferences
import com.example.data.local.dao.DemoAttemptDao
import com.example.data.local.dao.StudentProfileDao
import com.example.data.local.entity.StudentProfileEntity
import com.example.data.model.GoogleLoginRequest
import com.example.data.model.LoginRequest
import com.example.data.model.RegisterRequest
import com.example.data.model.RegisterResponse
import com.example.data.model.Student
import com.example.data.model.SubmitAttemptRequest
import com.example.data.model.UpdateProfileRequest
import com.example.data.remote.SoloTutesApiService
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

/**
 * Authentication Repository coordinating Backend APIs, Credential Manager, and Room Local DB.
 */
class AuthRepository(
    private val context: Context,
    private val apiService: SoloTutesApiService,
    private val securePreferences: SecurePreferences,
    private val studentProfileDao: StudentProfileDao,
    private val demoAttemptDao: DemoAttemptDao? = null
) {
    /**
     * Built once from the constructor's Context. It fetches the Google ID credential during
     * sign-in and clears credential state on logout.
     */
    private val credentialManager = CredentialManager.create(context)

    // ── State Management ──────────────────────────────────────────────────────
    private val _currentStudent = MutableStateFlow<Student?>(
        if (securePreferences.isDemoAccount()) {
            // Seeded synchronously so collectors have a value before initialize() runs. The demo
            // account gets a fixed placeholder with ids of -1. Any other account gets whatever
            // student SecurePreferences last saved, which may be null.
            Student(
                id = -1L,
                studentId = -1L,
                name = "Demo Student",
                rollNo = SecurePreferences.DEMO_ROLL_NO,
                email = "demo@solotutes.local",
                membership = "free"
            )
        } else {
            securePreferences.getStudent()
        }
    )
    /**
     * Read-only view; only this class writes _currentStudent.
     */
    val currentStudent: StateFlow<Student?> = _currentStudent.asStateFlow()

    /**
     * Starts from the stored login flag. Afterwards it changes only in the demo branches,
     * saveAuthenticatedStudent and logout; registration never sets it.
     */
    private val _isLoggedIn = MutableStateFlow(securePreferences.isLoggedIn())
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn.asStateFlow()

    /**
     * Reads SecurePreferences on every call rather than the flows, so it reflects the stored demo
     * flag even before initialize().
     */
    fun isDemoUser(): Boolean = securePreferences.isDemoAccount()

    /**
     * Initialize repository state. If demo account, inject fake demo profile.
     */
    suspend fun initialize() {
        // The demo branch returns early, so the Room cache is never read for demo users. It also
        // forces the login flag to true whatever SecurePreferences holds.
        if (securePreferences.isDemoAccount()) {
            _currentStudent.value = Student(
                id = -1L,
                studentId = -1L,
                name = "Demo Student",
                rollNo = SecurePreferences.DEMO_ROLL_NO,
                email = "demo@solotutes.local",
                membership = "free"
            )
            _isLoggedIn.value = true
            return
        }

        // Load locally cached profile
        val cachedProfile = studentProfileDao.getLatestProfile()
        // If no row is cached, the value seeded from SecurePreferences stays in place instead of
        // being cleared.
        if (cachedProfile != null) {
            _currentStudent.value = cachedProfile.toStudent()
        }
    }

    // ── Student Registration ──────────────────────────────────────────────────
    /**
     * Registers a new student on the backend and stores the returned credentials and profile locally.
     */
    suspend fun registerStudent(name: String, email: String, dob: String): Resource<RegisterResponse> {
        return try {
            // All three inputs are trimmed before sending, so stray spaces from text fields do not
            // reach the server.
            val request = RegisterRequest(
                name = name.trim(),
                email = email.trim(),
                dob = dob.trim()
            )
            val response = apiService.register(request)
            // An HTTP failure and a 2xx body with success=false both become Resource.Error. The
            // message comes from the error body's JSON "message" or "error" key, then the body's
            // own message, then a generic text with the status code.
            if (response.isSuccessful && response.body() != null) {
                val registerData = response.body()!!
                if (registerData.success) {
                    val rollNo = registerData.rollNo
                    val student = registerData.student
                    // The password is the date of birth without slashes
                    val derivedPassword = dob.replace("/", "").trim()

                    // Save generated credentials
                    if (rollNo.isNotBlank()) {
                        // Credentials are stored only when the server returned a non-blank roll
                        // number. The stored password is the dob with slashes removed, so
                        // "12/05/2004" becomes "12052004".
                        securePreferences.saveCredentials(rollNo, derivedPassword)
                    }
                    // The demo flag is cleared before the profile is saved. Registration saves no
                    // auth token and does not touch _isLoggedIn.
                    securePreferences.setDemoAccount(false)
                    updateLocalStudent(student)
                    // Runs after the profile is stored locally, so any demo attempts are migrated
                    // under the newly registered student.
                    migrateDemoAttempts(student)
                    Resource.Success(registerData)
                } else {
                    Resource.Error(
                        parseErrorMessage(response.errorBody()?.string())
                            ?: response.body()?.message
                            ?: "Registration failed (${response.code()})."
                    )
                }
            } else {
                Resource.Error(
                    parseErrorMessage(response.errorBody()?.string())
                        ?: response.body()?.message
                        ?: "Registration failed (${response.code()})."
                )
            }
        } catch (e: Exception) {
            // Any exception from the call or from reading the response ends here. A null
            // localizedMessage falls back to a fixed connection message.
            Resource.Error("Network error: ${e.localizedMessage ?: "Unable to connect to SoloTutes registration server."}")
        }
    }

    // ── Roll Number Login ─────────────────────────────────────────────────────
    suspend fun loginWithRollNo(rollNo: String, password: String): AuthResult {
        // Trimming happens before the demo comparison, so a demo roll number typed with
        // surrounding spaces still matches.
        val trimmedRoll = rollNo.trim()
        val trimmedPassword = password.trim()

        // Demo bypass hardcoded credentials
        if (trimmedRoll == SecurePreferences.DEMO_ROLL_NO) {
            // The demo account never touches the network. A matching password sets the demo flag,
            // stores the placeholder profile and publishes both flows. Any other password is
            // rejected without trying the backend.
            return if (trimmedPassword == SecurePreferences.DEMO_PASSWORD) {
                val demoStudent = Student(
                    id = -1L,
                    studentId = -1L,
                    name = "Demo Student",
                    rollNo = SecurePreferences.DEMO_ROLL_NO,
                    email = "demo@solotutes.local",
                    membership = "free"
                )
                securePreferences.setDemoAccount(true)
                securePreferences.saveStudent(demoStudent)
                _currentStudent.value = demoStudent
                _isLoggedIn.value = true
                AuthResult.Success(demoStudent)
            } else {
                AuthResult.Error("Invalid demo credentials. Use Roll Number: 0000 and Password: 01012026.")
            }
        }

        return try {
            val response = apiService.login(LoginRequest(rollNo = trimmedRoll, password = trimmedPassword))
            // Success needs both a 2xx status and success == true in the body; anything else takes
            // the error branch below.
            if (response.isSuccessful && response.body()?.success == true) {
                val body = response.body()!!
                val token = body.resolvedToken
                // A null or blank token returns before anything is written, so no partial login
                // state is stored.
                if (token.isNullOrBlank()) {
                    return AuthResult.Error("Login response missing token.")
                }
                securePreferences.setDemoAccount(false)
                // The token is saved before getMe is called. saveAuthenticatedStudent writes it
                // again afterwards.
                securePreferences.saveAuthToken(token)

                // A getMe call that fails or throws is tolerated. The profile comes from getMe,
                // else from the login body's student, else from a minimal placeholder carrying the
                // typed roll number.
                val meRes = try { apiService.getMe() } catch (e: Exception) { null }
                val student = (if (meRes?.isSuccessful == true) meRes.body()?.student else null)
                    ?: body.student
                    ?: Student(name = "SoloTutes Student", rollNo = trimmedRoll)
                saveAuthenticatedStudent(token, student)
                migrateDemoAttempts(student)
                AuthResult.Success(student)
            } else {
                AuthResult.Error(
                    parseErrorMessage(response.errorBody()?.string())
                        ?: response.body()?.message
                        ?: "Invalid roll number or password."
                )
            }
        } catch (e: Exception) {
            // Covers the login call and any exception from the saving steps above, such as a Room
            // insert failure.
            AuthResult.Error("Network error: ${e.localizedMessage ?: "Unable to connect to SoloTutes server."}")
        }
    }

    // ── Google Sign-In ───────────────────────────────────────────────────────
    suspend fun signInWithGoogle(): AuthResult {
        return try {
            // Filtering by authorized accounts is off, so the picker offers every Google account
            // on the device. Auto-select is also off, so the user always chooses. The server
            // client id is read from SecurePreferences.
            val googleIdOption = GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(false)
                .setServerClientId(securePreferences.getGoogleClientId())
                .setAutoSelectEnabled(false)
                .build()

            val request = GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build()

            // Shows the system credential UI. If the user dismisses it, the call throws the
            // cancellation exception handled below.
            val result = credentialManager.getCredential(context, request)
            val cred = result.credential

            // Only a custom credential of the Google ID token type is accepted; any other
            // credential type is reported as an error.
            if (cred is CustomCredential &&
                cred.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
            ) {
                val googleCred = GoogleIdTokenCredential.createFrom(cred.data)
                val idToken = googleCred.idToken

                // The Google ID token is exchanged for the backend's own access token in
                // authenticateGoogleToken.
                authenticateGoogleToken(idToken)
            } else {
                AuthResult.Error("Unsupported credential received from Google Sign-In.")
            }
        } catch (e: GetCredentialCancellationException) {
            // This is caught before the generic Exception, so a user dismissing the picker is
            // reported as Cancelled rather than as a failure.
            AuthResult.Cancelled
        } catch (e: Exception) {
            AuthResult.Error(e.localizedMessage ?: "Google Sign-In failed.")
        }
    }

    /**
     * Follows the same steps as the roll-number login. The difference is the fallback placeholder,
     * which has no roll number because none was typed.
     */
    private suspend fun authenticateGoogleToken(idToken: String): AuthResult {
        return try {
            val response = apiService.loginWithGoogle(GoogleLoginRequest(idToken))
            if (response.isSuccessful && response.body()?.success == true) {
                val body = response.body()!!
                val token = body.resolvedToken
                if (token.isNullOrBlank()) {
                    return AuthResult.Error("Google verification succeeded but no access token was returned.")
                }
                securePreferences.setDemoAccount(false)
                securePreferences.saveAuthToken(token)

                val meRes = try { apiService.getMe() } catch (e: Exception) { null }
                val student = (if (meRes?.isSuccessful == true) meRes.body()?.student else null)
                    ?: body.student
                    ?: Student(name = "SoloTutes Student")
                saveAuthenticatedStudent(token, student)
                migrateDemoAttempts(student)
                AuthResult.Success(student)
            } else {
                AuthResult.Error(
                    parseErrorMessage(response.errorBody()?.string())
                        ?: response.body()?.message
                        ?: "Google verification failed (${response.code()})."
                )
            }
        } catch (e: Exception) {
            AuthResult.Error("Network error during Google authentication: ${e.localizedMessage}")
        }
    }

    // ── Profile Management ─────────────────────────────────────────────────────
    suspend fun fetchProfile(): Student? {
        // The id is captured before any call because the success paths replace _currentStudent.
        // When no student is known it is 0, and loadFromRoom then falls back to the newest cached
        // row.
        val id = _currentStudent.value?.displayId ?: 0L
        return try {
            // Try the profile endpoint first, then the alternate one.
            val primary = try { apiService.getProfile() } catch (e: Exception) { null }
            if (primary?.isSuccessful == true && primary.body()?.success == true) {
                // The return inside also leaves fetchProfile itself, so one endpoint's success
                // skips the rest. A successful response without a student falls through to the
                // next endpoint.
                primary.body()?.student?.also { updateLocalStudent(it); return it }
            }
            val alternate = try { apiService.getStudentProfile() } catch (e: Exception) { null }
            if (alternate?.isSuccessful == true && alternate.body()?.success == true) {
                alternate.body()?.student?.also { updateLocalStudent(it); return it }
            }
            // Unlike the two calls above, getMe is not wrapped. If it throws, the outer catch also
            // loads from Room, so both failure paths end the same way.
            val meRes = apiService.getMe()
            if (meRes.isSuccessful && meRes.body()?.success == true) {
                meRes.body()?.student?.let {
                    updateLocalStudent(it)
                    return it
                }
            }
            // Fallback to local Room cache
            loadFromRoom(id)
        } catch (e: Exception) {
            // Revert to Room offline cache
            loadFromRoom(id)
        }
    }

    suspend fun updateProfile(
        name: String? = null,
        dob: String? = null,
        phone: String? = null,
        gender: String? = null,
        profileImage: String? = null,
        examPreferences: List<String>? = null,
        subjectPreferences: List<String>? = null,
        levelPreferences: String? = null
    ): Resource<Student> {
        return try {
            // Blank or whitespace-only text fields become null. The preference values are passed
            // through unchanged, each under two field names.
            val payload = UpdateProfileRequest(
                name = name?.trim()?.takeIf { it.isNotBlank() },
                dob = dob?.trim()?.takeIf { it.isNotBlank() },
                phone = phone?.trim()?.takeIf { it.isNotBlank() },
                gender = gender?.trim()?.takeIf { it.isNotBlank() },
                profileImage = profileImage?.trim()?.takeIf { it.isNotBlank() },
                prefExam = examPreferences,
                examPreferences = examPreferences,
                subjectPreferences = subjectPreferences,
                prefSubject = subjectPreferences,
                levelPreferences = levelPreferences,
                prefLevel = levelPreferences
            )
            // A throw or non-2xx response from the first endpoint yields null and triggers the
            // second endpoint. A 2xx reply whose body reports success=false does not fall back.
            val response = try {
                apiService.updateProfile(payload)
            } catch (e: Exception) {
                null
            }?.takeIf { it.isSuccessful }

            // Exceptions from the second endpoint are not caught here and reach the outer catch.
            val finalResponse = response ?: apiService.updateStudentProfile(payload)

            // The update counts only when the body reports success and includes a student; a
            // success flag without a student still ends in Resource.Error.
            val updated = if (finalResponse.isSuccessful && finalResponse.body()?.success == true) {
                finalResponse.body()?.student
            } else {
                null
            }
            if (updated != null) {
                updateLocalStudent(updated)
                Resource.Success(updated)
            } else {
                Resource.Error(
                    parseErrorMessage(finalResponse.errorBody()?.string())
                        ?: finalResponse.body()?.message
                        ?: "Could not update profile on server (${finalResponse.code()})"
                )
            }
        } catch (e: Exception) {
            Resource.Error("Network error: ${e.localizedMessage ?: "Failed to connect to server."}")
        }
    }

    // ── Persistence & Caching Helpers ──────────────────────────────────────────
    private suspend fun saveAuthenticatedStudent(token: String, student: Student) {
        // Preferences are written first, then Room, then the flows. _currentStudent is set before
        // _isLoggedIn, so a collector reacting to the login flag already sees the student.
        securePreferences.saveAuthToken(token)
        securePreferences.saveStudent(student)
        studentProfileDao.insertProfile(student.toEntity())
        _currentStudent.value = student
        _isLoggedIn.value = true
    }

    /**
     * Same writes as saveAuthenticatedStudent, but it neither stores a token nor changes the login
     * flag. Used by registration and by profile reads and updates.
     */
    private suspend fun updateLocalStudent(student: Student) {
        securePreferences.saveStudent(student)
        studentProfileDao.insertProfile(student.toEntity())
        _currentStudent.value = student
    }

    /**
     * A positive id reads that exact row, while 0 or a negative id (such as the demo placeholder's
     * -1) reads the newest row. Only a Room hit updates _currentStudent; the SecurePreferences
     * fallback is returned without publishing it.
     */
    private suspend fun loadFromRoom(id: Long): Student? {
        val entity = if (id > 0) {
            studentProfileDao.getProfile(id)
        } else {
            studentProfileDao.getLatestProfile()
        }

        return if (entity != null) {
            entity.toStudent().also {
                _currentStudent.value = it
            }
        } else {
            securePreferences.getStudent()
        }
    }

    // ── Logout ─────────────────────────────────────────────────────────────────
    suspend fun logout() {
        // The backend is notified only if SecurePreferences says the user is logged in, and any
        // failure there is ignored. The finally block makes sure local cleanup runs whatever the
        // network outcome.
        try {
            // Notify the backend; failures are ignored
            if (securePreferences.isLoggedIn()) {
                apiService.logout()
            }
        } catch (e: Exception) {
        } finally {
            // Clear Google Credential Manager state
            try {
                // Credential clearing and the Room wipe are guarded separately, so a failure in
                // one does not skip the other or the preference reset.
                credentialManager.clearCredentialState(ClearCredentialStateRequest())
            } catch (e: Exception) {}

            // Delete cached student profiles
            try {
                studentProfileDao.clearAllProfiles()
            } catch (e: Exception) {}

            securePreferences.clearAll()
            // The demo flag is explicitly set to false after clearAll, and then both flows are
            // reset.
            securePreferences.setDemoAccount(false)
            _currentStudent.value = null
            _isLoggedIn.value = false
        }
    }

    // ── Demo History Migration ─────────────────────────────────────────────────
    /**
     * Submits locally stored demo attempts to the backend and records whether each one was synced.
     */
    suspend fun migrateDemoAttempts(student: Student) {
        // Without a DAO this is a no-op. If reading the pending rows fails, an empty list is used,
        // so nothing is submitted.
        val dao = demoAttemptDao ?: return
        val unsynced = try {
            dao.getUnsyncedDemoAttempts()
        } catch (e: Exception) {
            emptyList()
        }

        // Only attempts with a positive backend sessionId are submitted, with that value sent as
        // both attemptId and sessionId. Rows without one are never sent and are marked as
        // sync-failed.
        for (attempt in unsynced) {
            var synced = false
            val backendSessionId = attempt.sessionId
            if (backendSessionId > 0L) {
                try {
                    val submitRes = apiService.submitAttempt(
                        SubmitAttemptRequest(
                            attemptId = backendSessionId,
                            sessionId = backendSessionId
                        )
                    )
                    // An attempt counts as synced only on a 2xx response whose body reports
                    // success. A thrown exception leaves it false.
                    synced = submitRes.isSuccessful && submitRes.body()?.success == true
                } catch (e: Exception) {
                }
            }

            try {
                if (synced) {
                    dao.markSynchronized(attempt.localId)
                } else {
                    dao.markSyncFailed(attempt.localId, "Preserved locally until network confirmation")
                }
            } catch (e: Exception) {
                // If a DAO write fails, the loop stops and the remaining rows are left untouched
                // for a later run.
                break
            }
        }
    }

    /**
     * Retry server sync for all locally saved demo attempts.
     * Returns the number of attempts that remain unsynced after the retry.
     */
    suspend fun retryMigrateDemoAttempts(): Int {
        // Returns 0 without trying when no student is set or when isDemo() is true for the current
        // one.
        val student = _currentStudent.value ?: return 0
        if (student.isDemo()) return 0
        migrateDemoAttempts(student)
        // The count comes from querying the pending rows again after migration. A missing DAO also
        // gives 0.
        return demoAttemptDao?.getUnsyncedDemoAttempts()?.size ?: 0
    }

    // ── Type Mapping Extensions ────────────────────────────────────────────────
    private fun Student.toEntity(): StudentProfileEntity {
        // Rows are keyed by displayId. cachedAtTimestamp records the time of each write.
        return StudentProfileEntity(
            studentId = displayId,
            name = name,
            rollNo = rollNo,
            email = email,
            phone = phone,
            dob = displayDob,
            gender = gender,
            membership = membership,
            createdAt = createdAt,
            cachedAtTimestamp = System.currentTimeMillis()
        )
    }

    /**
     * Reverses toEntity. The row's studentId fills both id and studentId, and its dob fills both
     * dob and dateOfBirth; Student fields the row does not store keep the constructor's defaults.
     */
    private fun StudentProfileEntity.toStudent(): Student {
        return Student(
            id = studentId,
            studentId = studentId,
            name = name,
            rollNo = rollNo,
            email = email,
            phone = phone,
            dob = dob,
            dateOfBirth = dob,
            gender = gender,
            membership = membership,
            createdAt = createdAt
        )
    }

    /**
     * Prefers a "message" key over an "error" key, so {"error":"Email taken"} yields "Email
     * taken". Blank input, non-JSON text or an object with neither key returns null, which lets
     * callers move to their next fallback.
     */
    private fun parseErrorMessage(errorBody: String?): String? {
        if (errorBody.isNullOrBlank()) return null
        return try {
            val json = JSONObject(errorBody)
            when {
                json.has("message") -> json.getString("message")
                json.has("error") -> json.getString("error")
                else -> null
            }
        } catch (e: Exception) {
            null
        }
    }
}
