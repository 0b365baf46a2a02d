/*
 * Three entry screens that call AuthRepository directly and keep their form state locally. The
 * splash screen waits for the repository to restore its session, then reads isLoggedIn once and
 * hands the answer on. Login and registration each set a loading flag, clear the old error, and
 * launch the repository call in the composition's scope. The result becomes navigation, a stored
 * registration, or an error text. Form fields survive recreation through rememberSaveable, but the
 * loading flag, the error and the registration result do not.
 */
package com.example.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.example.data.local.SecurePreferences
import com.example.data.model.RegisterResponse
import com.example.data.repository.AuthRepository
import com.example.data.repository.AuthResult
import com.example.data.repository.Resource
import com.example.ui.components.SoloScreen
import com.example.ui.theme.soloRed
import kotlinx.coroutines.launch

/**
 * Restores the stored session, then reports whether a student is signed in.
 */
@Composable
fun SplashScreen(authRepository: AuthRepository, onFinished: (signedIn: Boolean) -> Unit) {
    // The Unit key runs this once per entry into composition. The read follows initialize in the
    // same coroutine, so it sees whatever initialize has set.
    LaunchedEffect(Unit) {
        authRepository.initialize()
        // The flow's current value is read once; later sign-in changes do not reach onFinished
        // from here.
        onFinished(authRepository.isLoggedIn.value)
    }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("SoloTutes", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
            CircularProgressIndicator(Modifier.padding(top = 16.dp))
        }
    }
}

/**
 * Sign-in with roll number and password (prefilled from the last registration), or with Google.
 */
@Composable
fun LoginScreen(
    authRepository: AuthRepository,
    securePreferences: SecurePreferences,
    onSignedIn: () -> Unit,
    onRegister: () -> Unit
) {
    // Stored values prefill the fields only when they are first created; after recreation the
    // saved field wins, and a missing stored value becomes an empty string.
    var rollNo by rememberSaveable { mutableStateOf(securePreferences.getSavedRollNo().orEmpty()) }
    var password by rememberSaveable { mutableStateOf(securePreferences.getSavedPassword().orEmpty()) }
    // Both sign-in paths share this flag, so while either is in flight, both buttons are disabled.
    var isLoading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Cancelling the Google picker is not an error, so it leaves no message.
    fun handle(result: AuthResult) {
        // Every outcome clears the loading flag first, including cancellation, so the buttons are
        // enabled again.
        isLoading = false
        when (result) {
            is AuthResult.Success -> onSignedIn()
            is AuthResult.Error -> error = result.message
            AuthResult.Cancelled -> Unit
        }
    }

    SoloScreen(title = "Sign in") { padding ->
        Column(
            Modifier.padding(padding).padding(24.dp).fillMaxWidth().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("Welcome to SoloTutes", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            OutlinedTextField(value = rollNo, onValueChange = { rollNo = it }, label = { Text("Roll number") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = { Text("Password") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth()
            )
            error?.let { Text(it, color = soloRed) }
            // Enabled only when both fields are non-blank; the values are sent as typed, without
            // trimming.
            Button(
                onClick = {
                    isLoading = true
                    error = null
                    scope.launch { handle(authRepository.loginWithRollNo(rollNo, password)) }
                },
                enabled = !isLoading && rollNo.isNotBlank() && password.isNotBlank(),
                modifier = Modifier.fillMaxWidth()
            ) { Text("Sign in") }
            OutlinedButton(
                onClick = {
                    isLoading = true
                    error = null
                    scope.launch { handle(authRepository.signInWithGoogle()) }
                },
                enabled = !isLoading,
                modifier = Modifier.fillMaxWidth()
            ) { Text("Continue with Google") }
            if (isLoading) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
            Text("Demo: roll number ${SecurePreferences.DEMO_ROLL_NO}, password ${SecurePreferences.DEMO_PASSWORD}", style = MaterialTheme.typography.bodySmall)
            TextButton(onClick = onRegister) { Text("New student? Register") }
        }
    }
}

/**
 * Registration: the backend issues the roll number, and the password is the date of birth
 * without slashes; both are shown, then sign-in opens with them filled in.
 */
@Composable
fun RegisterScreen(authRepository: AuthRepository, onGoToLogin: () -> Unit) {
    // Kept as typed: registerStudent receives the raw date of birth, and only the displayed
    // password strips the slashes.
    var name by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var dob by rememberSaveable { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Set on success. Once it is non-null, the result card replaces the form until the screen
    // leaves composition or is recreated.
    var registered by remember { mutableStateOf<RegisterResponse?>(null) }
    val scope = rememberCoroutineScope()

    SoloScreen(title = "Register", onBack = onGoToLogin) { padding ->
        Column(
            Modifier.padding(padding).padding(24.dp).fillMaxWidth().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            val done = registered
            if (done != null) {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("Registration complete", fontWeight = FontWeight.Bold)
                        Text("Roll number: ${done.rollNo}")
                        // "01/02/2003" shows as 01022003; trim removes only spaces at the ends, so
                        // inner spaces stay.
                        Text("Password: ${dob.replace("/", "").trim()}")
                        Text("Keep these safe: you sign in with them.", style = MaterialTheme.typography.bodySmall)
                    }
                }
                Button(onClick = onGoToLogin, modifier = Modifier.fillMaxWidth()) { Text("Go to sign in") }
                // Returning from the Column lambda skips the form, so only the result card and its
                // button remain.
                return@Column
            }
            OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Full name") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = email, onValueChange = { email = it }, label = { Text("Email") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = dob, onValueChange = { dob = it }, label = { Text("Date of birth (DD/MM/YYYY)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            error?.let { Text(it, color = soloRed) }
            Button(
                onClick = {
                    isLoading = true
                    error = null
                    scope.launch {
                        // Loading changes nothing here. In every case the loading flag is cleared
                        // after the when.
                        when (val res = authRepository.registerStudent(name, email, dob)) {
                            is Resource.Success -> registered = res.data
                            is Resource.Error -> error = res.message
                            Resource.Loading -> Unit
                        }
                        isLoading = false
                    }
                },
                enabled = !isLoading && name.isNotBlank() && email.isNotBlank() && dob.isNotBlank(),
                modifier = Modifier.fillMaxWidth()
            ) { Text("Register") }
        }
    }
}
