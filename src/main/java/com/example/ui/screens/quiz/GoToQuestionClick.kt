/*
 * Binds a question index into a no-argument callback that asks the view model to jump to it.
 */
package com.example.ui.screens.quiz

import kotlin.jvm.functions.Function0

internal class GoToQuestionClick(
    private val viewModel: QuizAttemptViewModel,
    private val idx: Int
) : Function0<Unit> {
    override operator fun invoke() {
        viewModel.goToQuestion(idx)
    }
}
