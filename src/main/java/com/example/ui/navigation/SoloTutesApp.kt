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
import com.example.ui.screens.auth.LoginScreen
import com.example.ui.screens.auth.RegisterScreen
import com.example.ui.screens.auth.SplashScreen
import com.example.ui.screens.dashboard.DashboardScreen
import com.example.ui.screens.dashboard.DashboardViewModel
import com.example.ui.screens.home.HomeScreen
import com.example.ui.screens.home.HomeViewModel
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
        // Issue 9: purchases and payment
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
