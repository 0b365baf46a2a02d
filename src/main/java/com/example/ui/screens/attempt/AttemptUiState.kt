/*
 * Holds the whole screen state of a test attempt as one immutable value, so each change makes a
 * new copy. The computed properties rebuild the visible section's questions, the current question
 * and the palette counts from the stored fields on every read.
 */
package com.example.ui.screens.attempt

import com.example.data.model.AttemptQuestion
import com.example.data.model.TestResultSummary
import com.example.data.model.TestSection

data class AttemptUiState(
    val isLoading: Boolean = true,
    val sessionId: Long? = null,
    val testId: Long = 0,
    val testTitle: String = "Assessment",
    val sections: List<TestSection> = emptyList(),
    val selectedSectionIndex: Int = 0,
    val allQuestions: List<AttemptQuestion> = emptyList(),
    val currentQuestionIndex: Int = 0,
    val selectedResponses: Map<Long, String> = emptyMap(), // QuestionId -> Selected Option Key
    val markedForReview: Set<Long> = emptySet(),
    val timeRemainingSeconds: Long = 0,
    val selectedLanguage: String = "BILINGUAL",
    val isTimerExpired: Boolean = false,
    val isSubmitting: Boolean = false,
    val submittedResult: TestResultSummary? = null,
    val isAlreadyAttempted: Boolean = false,
    val existingResultSessionId: Long? = null,
    val isPaywallLocked: Boolean = false,
    val errorMessage: String? = null,
    val showSubmitDialog: Boolean = false,
    val showPaletteSheet: Boolean = false // For the Grid sheet
) {
    /**
     * Returns the full list when there are no sections, when the selected index is out of range,
     * or when no question matches the section; e.g. a section with sectionIndex 2 and no matching
     * questions shows all questions.
     */
    val currentSectionQuestions: List<AttemptQuestion>
        get() {
            if (sections.isEmpty()) return allQuestions
            val currentSection = sections.getOrNull(selectedSectionIndex) ?: return allQuestions
            // Match the question's actual numeric sectionIndex with the section's sectionIndex
            return allQuestions.filter { it.sectionIndex == currentSection.sectionIndex }.ifEmpty { allQuestions }
        }

    /**
     * The index counts within the current section's list, not allQuestions, and an out-of-range
     * index yields null.
     */
    val currentQuestion: AttemptQuestion?
        get() = currentSectionQuestions.getOrNull(currentQuestionIndex)

    val totalQuestions: Int
        get() = allQuestions.size

    val answeredCount: Int
        get() = selectedResponses.size

    val markedForReviewCount: Int
        get() = markedForReview.size

    /**
     * Clamped, so 12 responses against 10 questions gives 0 instead of -2.
     */
    val unansweredCount: Int
        get() = (totalQuestions - answeredCount).coerceAtLeast(0)
}
