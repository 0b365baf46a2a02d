/*
 * Forwards the exam, subject, series and search filter values unchanged to the TestViewModel's
 * applyFilters.
 */
package com.example.ui.navigation

import com.example.ui.screens.tests.TestViewModel

fun applyTestFilters(testViewModel: TestViewModel, exam: String?, subject: String?, series: String?, search: String?) {
    testViewModel.applyFilters(
        exam = exam,
        subject = subject,
        series = series,
        search = search
    )
}
