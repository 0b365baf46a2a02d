package com.example.ui.navigation

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.example.SoloTutesAppContainer
import com.example.ui.screens.attempt.AttemptScreen
import com.example.ui.screens.attempt.AttemptViewModel
import com.example.ui.screens.auth.LoginScreen
import com.example.ui.screens.auth.RegisterScreen
import com.example.ui.screens.auth.SplashScreen
import com.example.ui.screens.dashboard.DashboardScreen
import com.example.ui.screens.dashboard.DashboardViewModel
import com.example.ui.screens.home.HomeScreen
import com.example.ui.screens.home.HomeViewModel
import com.example.ui.screens.leaderboard.LeaderboardScreen
import com.example.ui.screens.leaderboard.LeaderboardViewModel
import com.example.ui.screens.oneliners.OneLinersScreen
import com.example.ui.screens.oneliners.OneLinersViewModel
import com.example.ui.screens.profile.ProfileScreen
import com.example.ui.screens.quiz.QuizAttemptScreen
import com.example.ui.screens.quiz.QuizAttemptViewModel
import com.example.ui.screens.quiz.QuizViewModel
import com.example.ui.screens.quiz.QuizzesScreen
import com.example.ui.screens.result.ResultScreen
import com.example.ui.screens.result.ResultViewModel
import com.example.ui.screens.result.ResultsHistoryScreen

/**
 * The app's nav graph: one destination per route of [Screen], each building its view model from
 * the container's repositories.
 */
@Composable
fun SoloTutesApp(container: SoloTutesAppContainer) {
    val navController = rememberNavController()
    NavHost(navController = navController, startDestination = Screen.Splash.route) {
        composable(Screen.Splash.route) {
            SplashScreen(
                authRepository = container.authRepository,
                onFinished = { signedIn -> navController.navigateClearingStack(if (signedIn) Screen.Home.route else Screen.Login.route) }
            )
        }
        composable(Screen.Login.route) {
            LoginScreen(
                authRepository = container.authRepository,
                securePreferences = container.securePreferences,
                onSignedIn = { navController.navigateClearingStack(Screen.Home.route) },
                onRegister = { navController.navigate(Screen.Register.route) }
            )
        }
        composable(Screen.Register.route) {
            RegisterScreen(
                authRepository = container.authRepository,
                onGoToLogin = { navController.navigateClearingStack(Screen.Login.route) }
            )
        }
        composable(Screen.Home.route) {
            val homeViewModel = viewModel {
                HomeViewModel(
                    container.testRepository,
                    container.authRepository,
                    container.dashboardRepository,
                    container.resultRepository,
                    container.accessChecker,
                    container.quizRepository
                )
            }
            HomeScreen(
                viewModel = homeViewModel,
                dailyStreakManager = container.dailyStreakManager,
                onNavigate = { route -> navController.navigate(route) }
            )
        }
        composable(Screen.Profile.route) {
            ProfileScreen(
                authRepository = container.authRepository,
                onBack = { navController.popBackStack() },
                onLoggedOut = { navController.navigateClearingStack(Screen.Login.route) }
            )
        }
        composable(Screen.Dashboard.route) {
            val dashboardViewModel = viewModel { DashboardViewModel(container.dashboardRepository) }
            DashboardScreen(
                viewModel = dashboardViewModel,
                onBack = { navController.popBackStack() },
                onOpenResult = { resultId -> navController.navigate(Screen.Result.createRoute(resultId)) }
            )
        }
        // Issue 8: one-liners
        composable(Screen.OneLiners.route) {
            val oneLinersViewModel = viewModel {
                OneLinersViewModel(
                    container.oneLinerRepository,
                    container.dailyStreakManager,
                    container.accessChecker,
                    container.groqService,
                    container.securePreferences
                )
            }
            OneLinersScreen(
                viewModel = oneLinersViewModel,
                onBack = { navController.popBackStack() },
                onOpenProPass = { navController.navigate(Screen.Payment.createRoute(0, "pro_pass")) }
            )
        }
        // Issue 7: quizzes and quiz attempt
        composable(Screen.Quizzes.route) {
            val quizViewModel = viewModel { QuizViewModel(container.quizRepository) }
            QuizzesScreen(
                viewModel = quizViewModel,
                onBack = { navController.popBackStack() },
                onOpenQuiz = { quizId -> navController.navigate(Screen.QuizAttempt.createRoute(quizId)) }
            )
        }
        composable(
            Screen.QuizAttempt.route,
            arguments = listOf(navArgument("quizId") { type = NavType.LongType })
        ) { backStackEntry ->
            val quizId = backStackEntry.arguments?.getLong("quizId") ?: 0L
            val quizAttemptViewModel = viewModel {
                QuizAttemptViewModel(
                    container.quizAttemptRepository,
                    container.dailyStreakManager,
                    container.groqService,
                    container.accessChecker,
                    container.securePreferences
                )
            }
            QuizAttemptScreen(
                quizId = quizId,
                viewModel = quizAttemptViewModel,
                onBack = { navController.popBackStack() },
                // The submitted attempt leaves the stack, so back from its result returns to where
                // the quiz was opened.
                onSubmitted = { sessionId ->
                    navController.navigate(Screen.Result.createRoute(sessionId)) {
                        popUpTo(Screen.QuizAttempt.route) { inclusive = true }
                    }
                },
                onGetProPass = { navController.navigate(Screen.Payment.createRoute(0, "pro_pass")) }
            )
        }
        // Issue 6: attempt, result, results history, leaderboard
        composable(
            Screen.Attempt.route,
            arguments = listOf(
                navArgument("testId") { type = NavType.LongType },
                navArgument("attemptId") { type = NavType.LongType; defaultValue = 0L }
            )
        ) { backStackEntry ->
            val attemptViewModel = viewModel {
                AttemptViewModel(
                    container.attemptRepository,
                    container.resultRepository,
                    container.accessChecker,
                    container.testRepository,
                    container.dailyStreakManager
                )
            }
            // The attempt leaves the stack once its result opens, so back from the result returns
            // to where the test was opened.
            val openResult = { sessionId: Long ->
                navController.navigate(Screen.Result.createRoute(sessionId)) {
                    popUpTo(Screen.Attempt.route) { inclusive = true }
                }
            }
            AttemptScreen(
                testId = backStackEntry.arguments?.getLong("testId") ?: 0L,
                attemptId = backStackEntry.arguments?.getLong("attemptId")?.takeIf { it > 0L },
                viewModel = attemptViewModel,
                onBack = { navController.popBackStack() },
                onSubmitted = openResult,
                onOpenResult = openResult,
                onUnlock = { testId -> navController.navigate(Screen.Payment.createRoute(testId, "test")) }
            )
        }
        composable(
            Screen.Result.route,
            arguments = listOf(navArgument("resultId") { type = NavType.LongType })
        ) { backStackEntry ->
            val resultViewModel = viewModel {
                ResultViewModel(container.resultRepository, container.groqService, container.accessChecker, container.securePreferences)
            }
            ResultScreen(
                sessionId = backStackEntry.arguments?.getLong("resultId") ?: 0L,
                viewModel = resultViewModel,
                onBack = { navController.popBackStack() },
                onOpenLeaderboard = { testId -> navController.navigate(Screen.Leaderboard.createRoute(testId)) },
                onGetProPass = { navController.navigate(Screen.Payment.createRoute(0, "pro_pass")) }
            )
        }
        composable(Screen.ResultsHistory.route) {
            val resultViewModel = viewModel {
                ResultViewModel(container.resultRepository, container.groqService, container.accessChecker, container.securePreferences)
            }
            ResultsHistoryScreen(
                viewModel = resultViewModel,
                onBack = { navController.popBackStack() },
                onOpenResult = { sessionId -> navController.navigate(Screen.Result.createRoute(sessionId)) }
            )
        }
        composable(
            Screen.Leaderboard.route,
            arguments = listOf(navArgument("testId") { type = NavType.LongType; defaultValue = 0L })
        ) { backStackEntry ->
            val leaderboardViewModel = viewModel {
                LeaderboardViewModel(container.leaderboardRepository, container.resultRepository, container.authRepository)
            }
            LeaderboardScreen(
                testId = backStackEntry.arguments?.getLong("testId")?.takeIf { it > 0L },
                viewModel = leaderboardViewModel,
                onBack = { navController.popBackStack() }
            )
        }
    }
}

/**
 * Opens the route as the only entry, so back leaves the app instead of returning to the screen
 * left behind (used across sign-in and sign-out).
 */
private fun NavHostController.navigateClearingStack(route: String) {
    navigate(route) {
        popUpTo(graph.id) { inclusive = true }
    }
}
