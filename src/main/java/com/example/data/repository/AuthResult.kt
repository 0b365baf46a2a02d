package com.example.data.repository

import com.example.data.model.Student

/**
 * Outcome of a sign-in: the signed-in student, a message to show, or the user backing out of the
 * Google account picker.
 */
sealed class AuthResult {
    data class Success(val student: Student) : AuthResult()
    data class Error(val message: String) : AuthResult()
    object Cancelled : AuthResult()
}
