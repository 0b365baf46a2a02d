/*
 * Signs out through the repository, then invokes the login navigation callback.
 */
package com.example.ui.screens.profile

import com.example.data.repository.AuthRepository

suspend fun logoutAndNavigate(authRepository: AuthRepository, onNavigateToLogin: () -> Unit) {
    authRepository.logout()
    onNavigateToLogin()
}
