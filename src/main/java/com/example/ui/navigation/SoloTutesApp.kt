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
import com.example.ui.screens.auth.LoginScreen
import com.example.ui.screens.auth.RegisterScreen
import com.example.ui.screens.auth.SplashScreen
import com.example.ui.screens.dashboard.DashboardScreen
import com.example.ui.screens.dashboard.DashboardViewModel
import com.example.ui.screens.home.HomeScreen
import com.example.ui.screens.home.HomeViewModel
import com.example.ui.screens.profile.ProfileScreen
import com.example.ui.screens.tests.ExamsScreen
import com.example.ui.screens.tests.SeriesDetailScreen
import com.example.ui.screens.tests.SeriesListScreen
import com.example.ui.screens.tests.SubjectsScreen
import com.example.ui.screens.tests.TestDetailScreen
import com.example.ui.screens.tests.TestListScreen
import com.example.ui.screens.tests.TestViewModel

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
        // Issue 5: catalogue (tests list, exams, subjects, series, test detail)
        composable(
            Screen.Tests.route,
            arguments = listOf("exam", "subject", "series", "search").map {
                navArgument(it) { type = NavType.StringType; nullable = true; defaultValue = null }
            }
        ) { backStackEntry ->
            val args = backStackEntry.arguments
            // The route's filters are handed over once, when the view model is made, so coming
            // back from a test keeps the chips the student picked since.
            val testViewModel = viewModel {
                TestViewModel(container.testRepository, container.accessChecker, container.resultRepository).also {
                    applyTestFilters(it, args?.getString("exam"), args?.getString("subject"), args?.getString("series"), args?.getString("search"))
                }
            }
            TestListScreen(
                viewModel = testViewModel,
                onNavigateToTestDetail = { testId -> navController.navigate(Screen.TestDetail.createRoute(testId)) },
                onNavigateToTestAttempt = { testId, attemptId -> navController.navigate(Screen.Attempt.createRoute(testId, attemptId)) },
                // The list hands over a test id, while a result is opened by its session id: the
                // view model's map of completed tests gives it, and without it the test's detail opens.
                onNavigateToResult = { testId ->
                    val sessionId = testViewModel.uiState.value.completedResultsMap[testId]
                    navController.navigate(if (sessionId != null) Screen.Result.createRoute(sessionId) else Screen.TestDetail.createRoute(testId))
                }
            )
        }
        composable(Screen.Exams.route) {
            ExamsScreen(
                testRepository = container.testRepository,
                onBack = { navController.popBackStack() },
                onOpenExam = { slug -> navController.navigate(Screen.Tests.createRoute(exam = slug)) }
            )
        }
        composable(Screen.Subjects.route) {
            SubjectsScreen(
                testRepository = container.testRepository,
                onBack = { navController.popBackStack() },
                onOpenSubject = { slug -> navController.navigate(Screen.Tests.createRoute(subject = slug)) }
            )
        }
        composable(Screen.Series.route) {
            SeriesListScreen(
                testRepository = container.testRepository,
                accessChecker = container.accessChecker,
                onBack = { navController.popBackStack() },
                onOpenSeries = { seriesId -> navController.navigate(Screen.SeriesDetail.createRoute(seriesId)) }
            )
        }
        composable(
            Screen.SeriesDetail.route,
            arguments = listOf(navArgument("seriesId") { type = NavType.LongType })
        ) { backStackEntry ->
            SeriesDetailScreen(
                seriesId = backStackEntry.arguments?.getLong("seriesId") ?: 0L,
                testRepository = container.testRepository,
                accessChecker = container.accessChecker,
                onBack = { navController.popBackStack() },
                onOpenTest = { testId -> navController.navigate(Screen.TestDetail.createRoute(testId)) },
                onUnlock = { seriesId -> navController.navigate(Screen.Payment.createRoute(seriesId, "series")) }
            )
        }
        composable(
            Screen.TestDetail.route,
            arguments = listOf(navArgument("testId") { type = NavType.LongType })
        ) { backStackEntry ->
            val testViewModel = viewModel { TestViewModel(container.testRepository, container.accessChecker, container.resultRepository) }
            TestDetailScreen(
                viewModel = testViewModel,
                testId = backStackEntry.arguments?.getLong("testId") ?: 0L,
                onBack = { navController.popBackStack() },
                onStart = { testId -> navController.navigate(Screen.Attempt.createRoute(testId)) },
                onUnlock = { testId -> navController.navigate(Screen.Payment.createRoute(testId, "test")) }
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
