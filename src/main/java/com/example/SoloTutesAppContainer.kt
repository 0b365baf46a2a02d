/*
 * Builds and holds the app's shared data-layer objects. Each one is created on first access
 * through a Kotlin lazy delegate, which is synchronized by default, and is then reused.
 * Dependencies are created when first needed: reading attemptRepository pulls in apiClient, which
 * in turn pulls in securePreferences, along with accessChecker, paymentRepository, testRepository
 * and the database DAOs. Every remote repository reads apiClient.apiService from the one
 * ApiClient, and local ones get DAOs from the one database, so all consumers share those
 * instances.
 */
package com.example

import android.content.Context
import com.example.data.local.DailyStreakManager
import com.example.data.local.SecurePreferences
import com.example.data.local.SoloTutesDatabase
import com.example.data.remote.ApiClient
import com.example.data.remote.GroqService
import com.example.data.repository.AttemptRepository
import com.example.data.repository.AuthRepository
import com.example.data.repository.DashboardRepository
import com.example.data.repository.LeaderboardRepository
import com.example.data.repository.OneLinerRepository
import com.example.data.repository.PaymentRepository
import com.example.data.repository.QuizAttemptRepository
import com.example.data.repository.QuizRepository
import com.example.data.repository.ResultRepository
import com.example.data.repository.TestRepository
import com.example.data.util.AccessChecker

/**
 * The given context is captured by the lazy initializers and passed on as-is to those that take
 * it, so it stays referenced for as long as the container lives.
 */
class SoloTutesAppContainer(context: Context) {

    val securePreferences: SecurePreferences by lazy {
        SecurePreferences(context)
    }

    val database: SoloTutesDatabase by lazy {
        SoloTutesDatabase.getDatabase(context)
    }

    val apiClient: ApiClient by lazy {
        ApiClient.getInstance(context, securePreferences)
    }

    val authRepository: AuthRepository by lazy {
        AuthRepository(
            context,
            apiClient.apiService,
            securePreferences,
            database.studentProfileDao(),
            database.demoAttemptDao()
        )
    }

    val paymentRepository: PaymentRepository by lazy {
        PaymentRepository(apiClient.apiService)
    }

    val accessChecker: AccessChecker by lazy {
        // Touching accessChecker also forces paymentRepository, and through it apiClient, to be
        // created.
        AccessChecker(paymentRepository, securePreferences)
    }

    val testRepository: TestRepository by lazy {
        TestRepository(
            apiClient.apiService,
            database.testDao()
        )
    }

    val quizRepository: QuizRepository by lazy {
        QuizRepository(apiClient.apiService)
    }

    val quizAttemptRepository: QuizAttemptRepository by lazy {
        QuizAttemptRepository(apiClient.apiService)
    }

    // Daily streak local tracking manager
    val dailyStreakManager: DailyStreakManager by lazy {
        // Unlike the repositories, this goes through a process-wide singleton, so the streak
        // counters are shared with any code that calls getInstance directly.
        DailyStreakManager.getInstance(context)
    }

    val groqService: GroqService by lazy {
        GroqService(apiClient.apiService)
    }

    val oneLinerRepository: OneLinerRepository by lazy {
        OneLinerRepository(apiClient.apiService, context)
    }

    val attemptRepository: AttemptRepository by lazy {
        AttemptRepository(
            apiClient.apiService,
            database.sessionDao(),
            accessChecker,
            testRepository,
            securePreferences,
            database.demoAttemptDao()
        )
    }

    val resultRepository: ResultRepository by lazy {
        ResultRepository(
            apiClient.apiService,
            securePreferences,
            database.demoAttemptDao()
        )
    }

    val dashboardRepository: DashboardRepository by lazy {
        DashboardRepository(
            apiClient.apiService,
            securePreferences
        )
    }

    val leaderboardRepository: LeaderboardRepository by lazy {
        LeaderboardRepository(
            apiClient.apiService
        )
    }
}
