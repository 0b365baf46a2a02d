package com.example.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.example.ui.screens.payment.PaymentScreen
import com.example.ui.screens.payment.PaymentViewModel
import com.example.ui.screens.profile.ProfileScreen
import com.example.ui.screens.purchases.PurchasesScreen
import com.example.ui.screens.purchases.PurchasesViewModel
import com.example.ui.screens.quiz.QuizAttemptScreen
import com.example.ui.screens.quiz.QuizAttemptViewModel
import com.example.ui.screens.quiz.QuizViewModel
import com.example.ui.screens.quiz.QuizzesScreen
import com.example.ui.screens.result.ResultScreen
import com.example.ui.screens.result.ResultViewModel
import com.example.ui.screens.result.ResultsHistoryScreen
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
        // One-liners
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
        // Quizzes and quiz attempt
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
        // Purchases and payment
        composable(Screen.Purchases.route) {
            val purchasesViewModel = viewModel { PurchasesViewModel(container.paymentRepository) }
            PurchasesScreen(
                viewModel = purchasesViewModel,
                onBack = { navController.popBackStack() },
                onRetryPayment = { purchase -> navController.navigate(Screen.Payment.createRoute(purchase.itemId, purchase.itemType)) }
            )
        }
        composable(
            Screen.Payment.route,
            arguments = listOf(
                navArgument("itemId") { type = NavType.LongType; defaultValue = 0L },
                navArgument("itemType") { type = NavType.StringType; defaultValue = "test" }
            )
        ) { backStackEntry ->
            val itemId = backStackEntry.arguments?.getLong("itemId") ?: 0L
            val itemType = backStackEntry.arguments?.getString("itemType") ?: "test"
            val paymentViewModel = viewModel {
                PaymentViewModel(container.paymentRepository, container.accessChecker, container.securePreferences)
            }
            LaunchedEffect(itemId, itemType) {
                if (itemType.equals("pro_pass", ignoreCase = true)) paymentViewModel.initiateProPassOrder()
                else paymentViewModel.initializePayment(itemId, itemType)
            }
            PaymentScreen(viewModel = paymentViewModel, onBack = { navController.popBackStack() })
        }
        // Attempt, result, results history, leaderboard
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
        // Catalogue: tests list, exams, subjects, series, test detail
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
