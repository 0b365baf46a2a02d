/*
 * Drives a flashcard screen by holding one immutable `OneLinersUiState` in a `StateFlow`, which
 * every public action replaces with a modified copy. The constructor starts coroutines that load
 * subjects, the filtered revision sets, progress totals and pass status into that state. Picking a
 * set loads its questions; navigating, flipping and marking cards then update both the repository
 * and the local state. AI overviews are gated by a per-user quota held in `SecurePreferences`
 * unless a pro pass is found, and the overview request runs through `GroqService`.
 */
package com.example.ui.screens.oneliners

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.OneLinerItem
import com.example.data.model.OneLinerViewMode
import com.example.data.model.ReportQuestionResponse
import com.example.data.model.toOneLinerItem
import com.example.data.repository.OneLinerRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * ViewModel for the One Liners flashcard system.
 * Manages flashcard navigation, bookmarks, search, and filtering.
 */
class OneLinersViewModel(
    private val repository: OneLinerRepository,
    private val streakManager: com.example.data.local.DailyStreakManager? = null,
    private val accessChecker: com.example.data.util.AccessChecker? = null,
    private val groqService: com.example.data.remote.GroqService = com.example.data.remote.GroqService(),
    private val securePreferences: com.example.data.local.SecurePreferences? = null
) : ViewModel() {

    /**
     * The state starts with whatever subject list the repository can give synchronously, so the
     * screen has subjects before the API call in `loadSubjects` finishes.
     */
    private val _uiState = MutableStateFlow(
        OneLinersUiState(
            subjects = repository.getSubjects()
        )
    )
    /**
     * A read-only view for the UI; all writes go through `_uiState` inside this class.
     */
    val uiState: StateFlow<OneLinersUiState> = _uiState.asStateFlow()

    // Track which item IDs have been recorded as viewed (this session only, prevents double-counting)
    private val viewedItems = mutableSetOf<Long>()
    /**
     * Holds the single running catalog collector, so that `loadCatalogData` can cancel it before
     * starting another.
     */
    private var catalogJob: kotlinx.coroutines.Job? = null

    /**
     * Each of these calls launches its own coroutine in `viewModelScope`, so none waits for
     * another and all stop when the ViewModel is cleared.
     */
    init {
        loadSubjects()
        loadCatalogData()
        observeProgress()
        observeEntitlements()
    }

    /**
     * Without an `AccessChecker` nothing is collected, and `hasProPass` keeps the initial value
     * from `OneLinersUiState`.
     */
    private fun observeEntitlements() {
        accessChecker?.let { checker ->
            viewModelScope.launch {
                // `collectLatest` writes every pass change into the state for as long as the
                // ViewModel lives.
                checker.hasActivePassFlow.collectLatest { hasPass ->
                    _uiState.value = _uiState.value.copy(hasProPass = hasPass)
                }
            }
        }
    }

    /**
     * Replaces the synchronous subject list from the initial state with the list returned by the
     * API.
     */
    private fun loadSubjects() {
        viewModelScope.launch {
            val subjects = repository.fetchSubjectsFromApi()
            _uiState.value = _uiState.value.copy(subjects = subjects)
        }
    }

    /**
     * `combine` emits only after both flows have produced a value, then again whenever either
     * changes, so percent and total are always written together.
     */
    private fun observeProgress() {
        viewModelScope.launch {
            repository.progressPercent.combine(repository.totalQuestions) { progress, total ->
                progress to total
            }.collectLatest { (progress, total) ->
                _uiState.value = _uiState.value.copy(
                    progressPercent = progress,
                    totalQuestions = total
                )
            }
        }
    }

    /**
     * Load the catalog flashcards from the API,
     * then observe the revision sets with the current filters applied.
     */
    fun loadCatalogData() {
        // A new filter replaces the earlier collector, whose older filter would otherwise overwrite the sets.
        catalogJob?.cancel()
        catalogJob = viewModelScope.launch {
            // Filters are read once, when the coroutine starts. Callers such as `selectSubject`
            // update the state first and then call this method, so the new filter is what gets
            // read here.
            val currentState = _uiState.value
            _uiState.value = currentState.copy(isLoading = true)

            // Both "All" and null mean no subject filter. `selectSubject` already stores "All" as
            // null, and null passes through this check unchanged.
            val subject = if (currentState.selectedSubject == "All") null else currentState.selectedSubject
            val query = currentState.searchQuery

            // The API fetch runs first, so the sets derived below come from the refreshed items.
            // `isLoading` is cleared only once the sets flow emits.
            repository.fetchOneLinersFromApi(
                subject = subject,
                search = query
            )

            // Derive sets from updated items
            repository.getRevisionSets(
                subject = if (currentState.selectedSubject == "All") null else currentState.selectedSubject,
                query = currentState.searchQuery,
                onlyBookmarked = currentState.onlyBookmarked
            ).collectLatest { filtered ->
                _uiState.value = _uiState.value.copy(
                    sets = filtered,
                    totalCount = filtered.size,
                    isLoading = false
                )
            }
        }
    }
    /**
     * Revised IDs and today's count are read synchronously, so revised markers show at once while
     * the questions are still loading.
     */
    fun selectSet(set: OneLinerItem) {
        val preRevisedIds = repository.getRevisedQuestionIds(set.id)
        _uiState.value = _uiState.value.copy(
            selectedSet = set,
            currentCardIndex = 0,
            isCardFlipped = false,
            isLoading = true,
            revisedQuestionIds = preRevisedIds,
            cardsRevisedToday = repository.getCardsRevisedToday()
        )

        // Uses one of two sources: questions already embedded in the set, or a network detail
        // fetch.
        viewModelScope.launch {
            // 1. If set already loaded questions locally (e.g. from bulk fetch), use them immediately
            if (set.questions.isNotEmpty()) {
                val questions = set.questions.map { it.toOneLinerItem(set) }
                // A card counts as mastered if either flag is set. For example, 3 mastered and 2
                // read-only cards give `masteredCount` 5.
                val mastered = questions.count { it.isMastered || it.read }
                _uiState.value = _uiState.value.copy(
                    items = questions,
                    masteredCount = mastered,
                    totalCount = questions.size,
                    isLoading = false
                )
                // Records a view of the first card. An empty question list returns here without
                // recording anything.
                recordViewIfNeeded(questions.firstOrNull()?.id ?: return@launch)
                return@launch
            }

            // 2. Otherwise, fetch from network and load the set's questions from Repository items
            val result = repository.fetchOneLinerDetail(set.id)
            if (result is com.example.data.repository.Resource.Success) {
                // On success the questions come from the repository's current item list and not
                // from the result object.
                val questions = repository.items.value
                val mastered = questions.count { it.isMastered || it.read }
                _uiState.value = _uiState.value.copy(
                    items = questions,
                    masteredCount = mastered,
                    totalCount = questions.size,
                    isLoading = false
                )
                recordViewIfNeeded(questions.firstOrNull()?.id ?: return@launch)
            } else {
                // Failsafe fallback
                val fallback = repository.items.value.ifEmpty { listOf(set) }
                _uiState.value = _uiState.value.copy(
                    items = fallback,
                    totalCount = fallback.size,
                    isLoading = false
                )
            }
        }
    }

    /**
     * Clears the practice state and reloads the catalog with the filters still stored in the
     * state.
     */
    fun exitSetPractice() {
        _uiState.value = _uiState.value.copy(
            selectedSet = null,
            items = emptyList(),
            currentCardIndex = 0,
            isCardFlipped = false
        )
        loadCatalogData()
    }

    // ── View Recording (Best-Effort, Non-Blocking) ──────────────────

    private fun recordViewIfNeeded(itemId: Long) {
        // Non-positive IDs are never sent to the repository.
        if (itemId <= 0L) return
        // `add` returns false for an ID already in the set, so each ID is recorded at most once
        // per ViewModel instance. The launch does not block the caller.
        if (viewedItems.add(itemId)) {
            viewModelScope.launch { repository.recordView(itemId) }
        }
    }

    // ── View Mode ────────────────────────────────────────────────────

    fun setViewMode(mode: OneLinerViewMode) {
        // Resets the flip state so a card never shows its back side right after a mode change.
        _uiState.value = _uiState.value.copy(viewMode = mode, isCardFlipped = false)
    }

    // ── Flip Card ────────────────────────────────────────────────────

    fun flipCard() {
        // `newFlipped` true means the card is turning to its back side.
        val newFlipped = !_uiState.value.isCardFlipped
        val currentItem = _uiState.value.currentItem

        // Flipping to the back goes through `markRevised`, which sets `isCardFlipped` to true
        // itself. Flipping back to the front, or having no current card, only toggles the flag.
        if (newFlipped && currentItem != null) {
            // When flipping to show explanation, mark as revised immediately
            markRevised(currentItem.id)
        } else {
            // Otherwise just update the flip state
            _uiState.value = _uiState.value.copy(isCardFlipped = newFlipped)
        }
    }

    // ── Mark as Revised / Learned ──────────────────────────────────
    fun markRevised(questionId: Long) {
        // Revisions are stored per set, so without a selected set nothing happens.
        val currentSet = _uiState.value.selectedSet ?: return
        val setId = currentSet.id
        
        val currentRevisedIds = _uiState.value.revisedQuestionIds
        // `revisedQuestionIds` is seeded from the repository in `selectSet`, so this check also
        // catches questions revised in earlier visits to the same set. The daily count therefore
        // rises at most once per question.
        val isAlreadyRevised = questionId in currentRevisedIds
        
        if (!isAlreadyRevised) {
            val newRevisedIds = currentRevisedIds + questionId
            
            // 1. Persist the revised question for this set
            repository.markQuestionRevised(setId, questionId)
            
            // 2. Increment daily revision count
            val newDailyCount = repository.incrementCardsRevisedToday()
            
            // 3. Record streak activity
            streakManager?.recordOneLinerRead()
            
            // 4. Mark the question as read in the repository
            viewModelScope.launch {
                // `markAsRead` is a suspend call, so it is launched. The steps before it run
                // synchronously on the caller's thread.
                repository.markAsRead(questionId, true)
            }
            
            // 5. Trigger Milestone celebration
            val isMilestone = (newDailyCount in listOf(10, 20, 30, 40, 50, 60, 70, 80, 90, 100) || 
                               (newDailyCount > 0 && newDailyCount % 10 == 0)) && !celebratedMilestones.contains(newDailyCount)
            
            // Any positive multiple of 10 not yet celebrated counts as a milestone. For example, a
            // count of 20 is added to `celebratedMilestones` and shown. A later return to 20 is
            // not celebrated again, and a count of 21 keeps the existing celebration value, so a
            // pending celebration is not cleared.
            val finalMilestone = if (isMilestone) {
                celebratedMilestones.add(newDailyCount)
                newDailyCount
            } else _uiState.value.showMilestoneCelebration
            
            _uiState.value = _uiState.value.copy(
                revisedQuestionIds = newRevisedIds,
                cardsRevisedToday = newDailyCount,
                isCardFlipped = true,
                showMilestoneCelebration = finalMilestone
            )
        } else {
            // Already revised - just show the revised side
            _uiState.value = _uiState.value.copy(isCardFlipped = true)
        }
    }

    // ── Revise Card ────────────────────────────────────────────────
    fun reviseCard(item: OneLinerItem) {
        // Unlike `flipCard`, this checks revision status before anything else.
        val currentRevisedIds = _uiState.value.revisedQuestionIds
        val isAlreadyRevised = item.id in currentRevisedIds
        
        // An unrevised card is revised and turned face up. For an already revised card this only
        // flips between front and back.
        if (!isAlreadyRevised) {
            // Treated just like marking as revised if it wasn't
            markRevised(item.id)
        } else {
            // Toggling flip to display explanation/revised view state
            _uiState.value = _uiState.value.copy(isCardFlipped = !_uiState.value.isCardFlipped)
        }
    }

    // ── Reset All Set Revisions ─────────────────────────────────────
    fun resetCurrentSetRevision() {
        // Without a selected set there is nothing to reset.
        val currentSet = _uiState.value.selectedSet ?: return
        val setId = currentSet.id
        // Clears the stored revisions for this set. `cardsRevisedToday` and any celebrated
        // milestones are left unchanged.
        repository.resetSetRevision(setId)
        
        _uiState.value = _uiState.value.copy(
            revisedQuestionIds = emptySet(),
            currentCardIndex = 0,
            isCardFlipped = false
        )
    }

    // ── Milestone Celebrations ──────────────────────────────────────
    private val celebratedMilestones = mutableSetOf<Int>()
    
    /**
     * Only hides the celebration. The count stays in `celebratedMilestones`, so it will not
     * reappear.
     */
    fun dismissMilestoneCelebration() {
        _uiState.value = _uiState.value.copy(showMilestoneCelebration = null)
    }

    // ── Navigate Cards ───────────────────────────────────────────────

    fun nextCard() {
        // `s` is a snapshot, and the new index is computed from it.
        val s = _uiState.value
        // At the last card nothing happens. With an empty list `lastIndex` is -1, so index 0 < -1
        // is false and the method does nothing.
        if (s.currentCardIndex < s.items.lastIndex) {
            val newIndex = s.currentCardIndex + 1
            _uiState.value = s.copy(
                currentCardIndex = newIndex,
                isCardFlipped = false
            )
            // Record view when user lands on a new card (best-effort)
            s.items.getOrNull(newIndex)?.let { recordViewIfNeeded(it.id) }
        }
    }

    /**
     * At index 0 nothing happens, so the index never goes negative.
     */
    fun previousCard() {
        val s = _uiState.value
        if (s.currentCardIndex > 0) {
            val newIndex = s.currentCardIndex - 1
            _uiState.value = s.copy(
                currentCardIndex = newIndex,
                isCardFlipped = false
            )
            // Moving back to a card already seen records nothing, because `recordViewIfNeeded`
            // skips IDs it has seen before.
            s.items.getOrNull(newIndex)?.let { recordViewIfNeeded(it.id) }
        }
    }

    /**
     * Out-of-range values such as -1 or `items.size` are ignored.
     */
    fun jumpToCard(index: Int) {
        val s = _uiState.value
        if (index in s.items.indices) {
            _uiState.value = s.copy(
                currentCardIndex = index,
                isCardFlipped = false
            )
            s.items.getOrNull(index)?.let { recordViewIfNeeded(it.id) }
        }
    }

    // ── Bookmarks ────────────────────────────────────────────────────

    fun toggleBookmark(id: Long) {
        // The repository is updated first. The local lists are then flipped too, so the UI changes
        // without waiting for the catalog flow to emit again.
        repository.toggleBookmark(id)
        // Update local state immediately for responsiveness
        val updatedItems = _uiState.value.items.map { item ->
            if (item.id == id) item.copy(isBookmarked = !item.isBookmarked) else item
        }
        // The same ID is flipped in both lists, because a bookmark can apply to a card or to a
        // set.
        val updatedSets = _uiState.value.sets.map { item ->
            if (item.id == id) item.copy(isBookmarked = !item.isBookmarked) else item
        }
        _uiState.value = _uiState.value.copy(
            items = updatedItems,
            sets = updatedSets
        )
    }

    // ── Smart Learning Progress ──────────────────────────────────────

    fun toggleMastered(id: Long) {
        // The new value is derived from the local item. An ID not found in `items` is treated as
        // not mastered, so it becomes mastered and read.
        repository.toggleMastered(id)
        // Toggle mastered flips the read state
        val currentMastered = _uiState.value.items.find { it.id == id }?.isMastered ?: false
        // `isMastered` and `read` are always set to the same value here.
        _uiState.value = _uiState.value.copy(
            items = _uiState.value.items.map { if (it.id == id) it.copy(isMastered = !currentMastered, read = !currentMastered) else it }
        )
        // The read flag is sent to the repository with the same new value in the background.
        viewModelScope.launch {
            repository.markAsRead(id, !currentMastered)
        }
    }

    // ── Filters ──────────────────────────────────────────────────────

    fun selectSubject(subject: String) {
        // Any filter change returns to the first card face down, then reloads the catalog, which
        // cancels the previous collector.
        _uiState.value = _uiState.value.copy(
            currentCardIndex = 0,
            isCardFlipped = false,
            selectedSubject = if (subject == "All") null else subject
        )
        loadCatalogData()
    }

    /**
     * The query is stored before the reload, because `loadCatalogData` reads its filters from the
     * state.
     */
    fun setSearchQuery(query: String) {
        _uiState.value = _uiState.value.copy(
            currentCardIndex = 0,
            isCardFlipped = false,
            searchQuery = query
        )
        loadCatalogData()
    }

    /**
     * The flag is inverted from the current state value before the catalog reload.
     */
    fun toggleOnlyBookmarked() {
        _uiState.value = _uiState.value.copy(
            currentCardIndex = 0,
            isCardFlipped = false,
            onlyBookmarked = !_uiState.value.onlyBookmarked
        )
        loadCatalogData()
    }

    /**
     * Stores the value as given, with no check against known languages.
     */
    fun setLanguage(lang: String) {
        _uiState.value = _uiState.value.copy(selectedLanguage = lang)
    }

    fun toggleLanguage() {
        // Any value other than "hi" switches to "hi". For example, "en" becomes "hi" and "hi"
        // becomes "en".
        val newLang = if (_uiState.value.selectedLanguage == "hi") "en" else "hi"
        _uiState.value = _uiState.value.copy(selectedLanguage = newLang)
    }

    // ── AI Knowledge ──────────────────────────────────────────────────

    fun fetchAiOverview(item: OneLinerItem) {
        // --- Quota Enforcement Condition ---
        val isPaidUser = accessChecker?.hasProPass() == true || securePreferences?.hasProPass() == true || _uiState.value.hasProPass
        // Without `SecurePreferences` the quota defaults to 1 and the usage count to 0, so one
        // request is allowed.
        val allowedQuota = securePreferences?.getAiAllowedQuota() ?: 1
        val usageCount = securePreferences?.getAiUsageCount() ?: 0

        // Only Pro Pass members or users under quota can generate new queries.
        if (!isPaidUser && usageCount >= allowedQuota) {
            _uiState.value = _uiState.value.copy(
                selectedAiOverviewItem = item,
                isAiOverviewLoading = false,
                aiOverviewText = null,
                aiOverviewError = null,
                isAiOverviewCached = false,
                showAiOverviewProPassUpgrade = true
            )
            return
        }

        // The question and explanation text are taken in the selected language before the request
        // starts.
        val lang = _uiState.value.selectedLanguage
        val displayQuestion = item.getQuestionForLang(lang)
        val explanation = item.getExplanationForLang(lang)

        // Clears any earlier text, error and upgrade prompt so the dialog shows only the loading
        // state for this item.
        _uiState.value = _uiState.value.copy(
            isAiOverviewLoading = true,
            isAiOverviewCached = false,
            selectedAiOverviewItem = item,
            aiOverviewText = null,
            aiOverviewError = null,
            showAiOverviewProPassUpgrade = false
        )

        viewModelScope.launch {
            // The language is narrowed to "hi" or "en" regardless of letter case. Any other value
            // is sent as "en".
            val result = groqService.getOrGenerateAiOverview(
                questionId = item.id,
                itemType = "one_liner",
                questionText = displayQuestion,
                explanationText = explanation,
                lang = if (lang.equals("hi", ignoreCase = true)) "hi" else "en"
            )

            when (result) {
                is com.example.data.remote.GroqResult.Success -> {
                    // Deduct quota count if it's not a free cached/pre-generated question and user is not Pro
                    if (!isPaidUser && !result.isCached) {
                        // The usage count is taken only from free users, and only for answers
                        // newly generated rather than served from cache. `isPaidUser` was fixed
                        // when the call started.
                        securePreferences?.incrementAiUsageCount()
                    }
                    
                    // isAiOverviewCached mirrors whether the answer came from cache.
                    _uiState.value = _uiState.value.copy(
                        isAiOverviewLoading = false,
                        aiOverviewText = result.text,
                        aiOverviewError = null,
                        isAiOverviewCached = result.isCached
                    )
                }
                is com.example.data.remote.GroqResult.RateLimited -> {
                    // A rate limit is shown through the same error field as other failures.
                    _uiState.value = _uiState.value.copy(
                        isAiOverviewLoading = false,
                        aiOverviewText = null,
                        aiOverviewError = result.message,
                        isAiOverviewCached = false
                    )
                }
                is com.example.data.remote.GroqResult.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isAiOverviewLoading = false,
                        aiOverviewText = null,
                        aiOverviewError = result.message,
                        isAiOverviewCached = false
                    )
                }
            }
        }
    }

    /**
     * Resets all overview fields so the next request starts from an empty dialog.
     */
    fun dismissAiOverview() {
        _uiState.value = _uiState.value.copy(
            isAiOverviewLoading = false,
            selectedAiOverviewItem = null,
            aiOverviewText = null,
            aiOverviewError = null,
            showAiOverviewProPassUpgrade = false
        )
    }

    /**
     * Called when a user watches a rewarded ad to unlock extra questions (+2).
     * Retries the pending AI overview request with the added quota.
     */
    fun onRewardedAdUnlocked(item: OneLinerItem) {
        // Adds 2 to the allowed quota, then retries. For example, quota 1 with usage 1 becomes
        // quota 3, so the retry passes the check.
        securePreferences?.addAiQuota(2)
        fetchAiOverview(item)
    }

    /**
     * A suspend function, so the caller must be in a coroutine. It returns the repository's
     * `Resource` unchanged and does not touch the UI state.
     */
    suspend fun reportQuestion(questionId: Long, issueType: String, comment: String): com.example.data.repository.Resource<ReportQuestionResponse> {
        return repository.reportQuestion(questionId, issueType, comment)
    }
}
