/*
 * Holds the one-liners screen state as an immutable snapshot covering the set index, card position
 * and flip, filters, progress counts, AI overview status and revision-session tracking. Derived
 * getters compute the current card and revision progress from items, currentCardIndex and
 * revisedQuestionIds.
 */
package com.example.ui.screens.oneliners

import com.example.data.model.OneLinerItem
import com.example.data.model.OneLinerViewMode

data class OneLinersUiState(
    val viewMode: OneLinerViewMode = OneLinerViewMode.FLASHCARD,

    // Set Index
    val sets: List<OneLinerItem> = emptyList(),

    // Card View
    val selectedSet: OneLinerItem? = null,
    val items: List<OneLinerItem> = emptyList(),
    val currentCardIndex: Int = 0,
    val isCardFlipped: Boolean = false,

    // Filters
    val selectedSubject: String? = null,
    val selectedExam: String? = null,
    val searchQuery: String = "",
    val onlyBookmarked: Boolean = false,
    val selectedLanguage: String = "en",

    // Reference data
    val subjects: List<String> = emptyList(),

    // Progress
    val totalCount: Int = 0,
    val masteredCount: Int = 0,
    val progressPercent: Int = 0,
    val totalQuestions: Int = 0,

    // Indicators
    val isLoading: Boolean = false,

    // AI Overview
    val selectedAiOverviewItem: OneLinerItem? = null,
    val isAiOverviewLoading: Boolean = false,
    val aiOverviewText: String? = null,
    val aiOverviewError: String? = null,
    val isAiOverviewCached: Boolean = false,
    val showAiOverviewProPassUpgrade: Boolean = false,
    val freeAiOverviewPreviewUsed: Boolean = false,
    val hasProPass: Boolean = false,

    // Revision Session
    val revisedQuestionIds: Set<Long> = emptySet(),
    val cardsRevisedToday: Int = 0,
    val showMilestoneCelebration: Int? = null // Milestone to celebrate, null when none is shown
) {
    /**
     * True whenever a set is selected, even while items is still empty.
     */
    val isPracticingSet: Boolean
        get() = selectedSet != null

    /**
     * Null when items is empty or the index is out of range, such as index 3 with 3 items, because
     * getOrNull does not throw.
     */
    val currentItem: OneLinerItem?
        get() = items.getOrNull(currentCardIndex)

    /**
     * Only ids present in items count, so revised ids from other sets are ignored.
     */
    val revisedCount: Int
        get() = items.count { it.id in revisedQuestionIds }

    /**
     * An empty list is never fully revised; with 5 items and revisedCount 5 this becomes true.
     */
    val isSetFullyRevised: Boolean
        get() = items.isNotEmpty() && revisedCount >= items.size
}
