/*
 * Defines each navigation destination as a singleton that holds its route pattern, with "{name}"
 * placeholders for path and query arguments. Destinations that take arguments also have
 * createRoute helpers, which build concrete routes by putting in real values and leaving out
 * optional query parameters that are absent. Only the Tests helper filters and URL-encodes its
 * strings; the other helpers put values in directly.
 */
package com.example.ui.navigation

import android.net.Uri
import kotlin.text.startsWith

sealed class Screen(val route: String) {
    object Splash : Screen("splash")
    object Login : Screen("login")
    object Register : Screen("register")
    object Home : Screen("home")
    object Profile : Screen("profile")
    object Dashboard : Screen("dashboard")

    object Series : Screen("series")
    object Exams : Screen("exams")
    object Subjects : Screen("subjects")
    /**
     * A route with none, some or all of the four optional query arguments matches this pattern;
     * for example, exam "GATE" alone gives "tests?exam=GATE".
     */
    object Tests : Screen("tests?exam={exam}&subject={subject}&series={series}&search={search}") {
        fun createRoute(
            exam: String? = null,
            subject: String? = null,
            series: String? = null,
            search: String? = null
        ): String {
            // Holds only the values that pass the cleaning below, so an absent filter adds no
            // "key=" pair.
            val params = mutableListOf<String>()

            // Drop blank values and unfilled "{...}" placeholders
            val cleanExam = exam?.takeIf { it.isNotBlank() && it != "{exam}" && !it.startsWith("{") }
            // The startsWith check drops any value beginning with a brace, such as "{x", not just
            // the exact placeholder.
            val cleanSubject = subject?.takeIf { it.isNotBlank() && it != "{subject}" && !it.startsWith("{") }
            val cleanSeries = series?.takeIf { it.isNotBlank() && it != "{series}" && !it.startsWith("{") }
            val cleanSearch = search?.takeIf { it.isNotBlank() && it != "{search}" && !it.startsWith("{") }

            // Parameters keep the fixed order exam, subject, series, search. Values are URL-encoded,
            // so a search such as "R&D 100%" stays one value.
            if (cleanExam != null) params.add("exam=${Uri.encode(cleanExam)}")
            if (cleanSubject != null) params.add("subject=${Uri.encode(cleanSubject)}")
            if (cleanSeries != null) params.add("series=${Uri.encode(cleanSeries)}")
            if (cleanSearch != null) params.add("search=${Uri.encode(cleanSearch)}")
            // If every value is null, blank or a placeholder, the bare "tests" route is returned.
            return if (params.isEmpty()) "tests" else "tests?${params.joinToString("&")}"
        }
    }

    object TestDetail : Screen("test_detail/{testId}") {
        fun createRoute(testId: Long) = "test_detail/$testId"
    }
    object SeriesDetail : Screen("series_detail/{seriesId}") {
        fun createRoute(seriesId: Long) = "series_detail/$seriesId"
    }

    object Attempt : Screen("attempt/{testId}?attemptId={attemptId}") {
        /**
         * The attemptId query is added only when given: (5, 9) gives "attempt/5?attemptId=9", and
         * (5) gives "attempt/5".
         */
        fun createRoute(testId: Long, attemptId: Long? = null) =
            if (attemptId != null) "attempt/$testId?attemptId=$attemptId" else "attempt/$testId"
    }

    object Result : Screen("result/{resultId}") {
        fun createRoute(resultId: Long) = "result/$resultId"
    }
    object Purchases : Screen("purchases")

    object Payment : Screen("payment?itemId={itemId}&itemType={itemType}") {
        /**
         * itemType defaults to "test" and is not encoded, so createRoute(3) yields
         * "payment?itemId=3&itemType=test".
         */
        fun createRoute(itemId: Long, itemType: String = "test") =
            "payment?itemId=$itemId&itemType=$itemType"
    }
    object Leaderboard : Screen("leaderboard?testId={testId}") {
        /**
         * A null testId gives the plain "leaderboard" route with no query.
         */
        fun createRoute(testId: Long? = null) =
            if (testId != null) "leaderboard?testId=$testId" else "leaderboard"
    }
    object ResultsHistory : Screen("results_history")


    object Quizzes : Screen("quizzes")
    object QuizAttempt : Screen("quiz_attempt/{quizId}") {
        fun createRoute(quizId: Long) = "quiz_attempt/$quizId"
    }

    object OneLiners : Screen("one_liners")
}
