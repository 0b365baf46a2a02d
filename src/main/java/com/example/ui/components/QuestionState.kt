/*
 * Names five states a question can take, with answered-and-marked-for-review as its own state.
 */
package com.example.ui.components

enum class QuestionState {
    CURRENT,
    ANSWERED,
    MARKED_FOR_REVIEW,
    ANSWERED_AND_REVIEW,
    UNANSWERED
}
