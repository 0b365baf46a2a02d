/*
 * Holds the state of the test list screen in one TestListUiState flow, together with a selected
 * test's detail, its reviews and the unlock flow, and every method updates that flow by copying
 * the current value. On creation it loads the exam and subject filter terms, shows cached tests if
 * there are any, and starts a repository load. Filter, search and tab changes then drive the list.
 * List loads and debounced searches share searchJob, so only the newest one writes the list, while
 * detail, review and payment work runs in separate coroutines. The tab index narrows tests into
 * displayedTests through computeTabFiltered without loading again.
 */
package com.example.ui.screens.tests

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.RevisionNotesResponse
import com.example.data.model.TestItem
import com.example.data.repository.Resource
import com.example.data.repository.ResultRepository
import com.example.data.repository.TestRepository
import com.example.data.util.AccessChecker
import com.example.data.util.AccessEvaluation
import com.example.stubs.CheckoutStandIn
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * accessChecker and resultRepository are optional: without the first, access evaluations are null;
 * without the second, completedResultsMap stays empty.
 */
class TestViewModel(
    private val testRepository: TestRepository,
    private val accessChecker: AccessChecker? = null,
    private val resultRepository: ResultRepository? = null
) : ViewModel() {

    /**
     * The single source of screen state; each update replaces the whole value through copy, so two
     * coroutines writing close together can each base their copy on the value the other is about
     * to replace.
     */
    private val _uiState = MutableStateFlow(TestListUiState())
    val uiState: StateFlow<TestListUiState> = _uiState.asStateFlow()
    
    // The latest list load or search; a new one cancels it, so an older reply can't overwrite
    // the list of newer filters.
    private var searchJob: Job? = null

    /**
     * The three launches race. The cached load only writes while tests is still empty, so a
     * repository reply that lands first is not overwritten by the cache.
     */
    init {
        loadFilters()
        // 1. Immediate offline loading step
        loadCachedTestsInitial()
        // 2. Refresh from the repository
        loadTests()
    }

    fun applyFilters(
        exam: String?,
        subject: String?,
        series: String?,
        search: String?
    ) {
        // Blank values and any value starting with "{" count as no filter. For example, exam
        // "{exam}" or "" becomes null, and search "{x}" becomes "".
        val cleanExam = if (exam.isNullOrBlank() || exam == "{exam}" || exam.startsWith("{")) null else exam
        val cleanSubject = if (subject.isNullOrBlank() || subject == "{subject}" || subject.startsWith("{")) null else subject
        val cleanSeries = if (series.isNullOrBlank() || series == "{series}" || series.startsWith("{")) null else series
        val cleanSearch = if (search.isNullOrBlank() || search == "{search}" || search.startsWith("{")) "" else search

        var stateChanged = false
        
        // Each changed field is written separately, so collectors can see up to four intermediate
        // states before the load starts.
        if (cleanExam != _uiState.value.selectedExam) {
            _uiState.value = _uiState.value.copy(selectedExam = cleanExam)
            stateChanged = true
        }
        if (cleanSubject != _uiState.value.selectedSubject) {
            _uiState.value = _uiState.value.copy(selectedSubject = cleanSubject)
            stateChanged = true
        }
        if (cleanSeries != _uiState.value.selectedSeries) {
            _uiState.value = _uiState.value.copy(selectedSeries = cleanSeries)
            stateChanged = true
        }
        if (cleanSearch != _uiState.value.searchQuery) {
            _uiState.value = _uiState.value.copy(searchQuery = cleanSearch)
            stateChanged = true
        }

        // The first call reloads even when every value already matches the state; later calls
        // reload only when one of them differs.
        if (stateChanged || !initialFiltersConfigured) {
            initialFiltersConfigured = true
            loadTests()
        }
    }
    
    /**
     * Declared below the init block, so its initializer runs after init; anything init sets here
     * would be reset to false.
     */
    private var initialFiltersConfigured = false

    private fun loadCachedTestsInitial() {
        viewModelScope.launch {
            // Reads the filters at launch time, which during init are still the TestListUiState
            // defaults.
            val cachedTests = testRepository.searchLocalCache(null, _uiState.value.selectedExam, _uiState.value.selectedSubject)
            if (cachedTests.isNotEmpty() && _uiState.value.tests.isEmpty()) {
                val subset = computeTabFiltered(cachedTests, _uiState.value.activeTab)
                _uiState.value = _uiState.value.copy(
                    tests = cachedTests,
                    displayedTests = subset,
                    isOfflineMode = true
                )
            }
        }
    }

    private fun loadFilters() {
        viewModelScope.launch {
            // A failed term request gives an empty list for that filter; the two requests run one
            // after the other, and the state is written once both are done.
            val examsResult = testRepository.getFilterTerms("exam")
            val exams = if (examsResult is Resource.Success) examsResult.data else emptyList()

            val subjectsResult = testRepository.getFilterTerms("subject")
            val subjects = if (subjectsResult is Resource.Success) subjectsResult.data else emptyList()

            _uiState.value = _uiState.value.copy(
                examFilters = exams,
                subjectFilters = subjects
            )
        }
    }

    /**
     * Each call cancels the earlier load or search, so the list always follows the latest filters.
     */
    fun loadTests() {
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            
            // Preload completed tests so badges display instantly
            if (resultRepository != null && _uiState.value.completedResultsMap.isEmpty()) {
                // Fetched only while the map is empty, so a filled map is not refreshed by later
                // loads. Any exception leaves the map as it was, and the list load goes on.
                try {
                    val resultsRes = resultRepository.getResults()
                    if (resultsRes is Resource.Success) {
                        // Results with testId 0 or less are dropped, and for a repeated testId the
                        // last sessionId wins.
                        val map = resultsRes.data
                            .filter { it.testId > 0 }
                            .associate { it.testId to it.sessionId }
                        _uiState.value = _uiState.value.copy(completedResultsMap = map)
                    }
                } catch (_: Exception) {}
            }
            
            // A blank or whitespace-only query is sent as null, and "  math " is sent as "math".
            val query = _uiState.value.searchQuery.trim().takeIf { it.isNotBlank() }
            val examSlug = _uiState.value.selectedExam
            val subjectSlug = _uiState.value.selectedSubject
            val seriesSlug = _uiState.value.selectedSeries
            
            val result = testRepository.getTests(
                search = query,
                exam = examSlug,
                subject = subjectSlug,
                series = seriesSlug,
                page = 1,
                perPage = 50
            )

            if (result is Resource.Success) {
                val testsList = result.data.tests
                // Offline mode is judged from the first item only; an empty list counts as online.
                val isOffline = testsList.isNotEmpty() && testsList.first().isCached
                val subset = computeTabFiltered(testsList, _uiState.value.activeTab)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    isSearching = false,
                    tests = testsList,
                    displayedTests = subset,
                    isOfflineMode = isOffline,
                    errorMessage = null
                )
            } else if (result is Resource.Error) {
                // On error the previous list stays on screen and is marked offline; errorMessage
                // is set only when there is nothing to show.
                val currentTests = _uiState.value.tests
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    isSearching = false,
                    isOfflineMode = currentTests.isNotEmpty(),
                    errorMessage = if (currentTests.isEmpty()) result.message else null
                )
            }
        }
    }

    /**
     * Unlocks a paid test from the list: orders it, runs the checkout and, once the payment is
     * verified, reloads the tests so the test shows unlocked. A failed step shows in errorMessage.
     */
    fun initiatePayKitUnlock(context: Context?, testId: Long) {
        viewModelScope.launch {
            val orderResult = testRepository.createPaymentOrder("test", testId)
            // The order is null when the request failed or the response carried no order. The
            // error text then comes from the Resource.Error, or else the fixed fallback.
            val orderResponse = (orderResult as? Resource.Success)?.data
            val order = orderResponse?.order
            if (order == null) {
                _uiState.value = _uiState.value.copy(
                    errorMessage = (orderResult as? Resource.Error)?.message ?: "Could not initialize payment order."
                )
                return@launch
            }
            // A NotPaid outcome shows its reason. A Paid outcome is verified against the order id,
            // and success reloads through loadTests, which cancels any list load or search in
            // flight.
            when (val outcome = CheckoutStandIn.open(context, orderResponse.keyId, order)) {
                is CheckoutStandIn.Outcome.NotPaid -> _uiState.value = _uiState.value.copy(errorMessage = outcome.reason)
                is CheckoutStandIn.Outcome.Paid -> {
                    val verifyResult = testRepository.verifyPayment(order.id, outcome.paymentId, outcome.signature)
                    if (verifyResult is Resource.Success) {
                        loadTests()
                    } else if (verifyResult is Resource.Error) {
                        _uiState.value = _uiState.value.copy(errorMessage = verifyResult.message)
                    }
                }
            }
        }
    }

    /**
     * Synchronous access check used for list items.
     */
    fun evaluateTestAccess(test: TestItem): AccessEvaluation? {
        // Returns null when no accessChecker was given.
        return accessChecker?.evaluateTestAccessSync(test)
    }

    fun onSearchChanged(query: String) {
        // Uses the same "{" rule as applyFilters, but a blank query stays as typed. isSearching is
        // true only when the trimmed text is not blank.
        val sanitized = if (query == "{search}" || query.startsWith("{")) "" else query
        val shouldSearch = sanitized.trim().isNotBlank()
        _uiState.value = _uiState.value.copy(
            searchQuery = sanitized,
            isSearching = shouldSearch
        )
        
        // Cancel previous debouncing coroutine
        searchJob?.cancel()
        // Shares searchJob with loadTests, so typing also cancels a pending list load. Each call
        // restarts the 350 ms wait, so three keys within 350 ms send one request. Unlike
        // loadTests, it does not preload completed results.
        searchJob = viewModelScope.launch {
            delay(350) // debounce
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            
            // Uses the text captured when the call was made, not the current state.
            val query = sanitized.trim().takeIf { it.isNotBlank() }
            val examSlug = _uiState.value.selectedExam
            val subjectSlug = _uiState.value.selectedSubject
            val seriesSlug = _uiState.value.selectedSeries
            
            val result = testRepository.getTests(
                search = query,
                exam = examSlug,
                subject = subjectSlug,
                series = seriesSlug,
                page = 1,
                perPage = 50
            )

            if (result is Resource.Success) {
                val testsList = result.data.tests
                val isOffline = testsList.isNotEmpty() && testsList.first().isCached
                val subset = computeTabFiltered(testsList, _uiState.value.activeTab)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    isSearching = false,
                    tests = testsList,
                    displayedTests = subset,
                    isOfflineMode = isOffline,
                    errorMessage = null
                )
            } else if (result is Resource.Error) {
                // Fallback to local cache directly for search approximations
                val local = testRepository.searchLocalCache(query, _uiState.value.selectedExam, _uiState.value.selectedSubject)
                // The local cache is searched by query, exam and subject only, so a selected
                // series does not narrow this fallback.
                if (local.isNotEmpty()) {
                    val subset = computeTabFiltered(local, _uiState.value.activeTab)
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        isSearching = false,
                        tests = local,
                        displayedTests = subset,
                        isOfflineMode = true,
                        errorMessage = null
                    )
                } else {
                    // Unlike loadTests, a failed search with no local match clears the list and
                    // shows the error.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        isSearching = false,
                        tests = emptyList(),
                        displayedTests = emptyList(),
                        errorMessage = result.message
                    )
                }
            }
        }
    }

    fun clearSearch() {
        searchJob?.cancel()
        // Emptying the list first means that, if the reload fails, loadTests sees no tests and
        // shows its error instead of stale results.
        _uiState.value = _uiState.value.copy(searchQuery = "", isSearching = false, tests = emptyList(), displayedTests = emptyList())
        loadTests()
    }

    fun onTabChanged(index: Int) {
        // Only filters tests that are already loaded; the repository is not called.
        val subset = computeTabFiltered(_uiState.value.tests, index)
        _uiState.value = _uiState.value.copy(
            activeTab = index,
            displayedTests = subset
        )
    }

    fun onExamFilterChanged(slug: String?) {
        // Works as a toggle: if selectedExam is "a", passing "a" clears it to null, while passing
        // "b" selects "b".
        val selected = if (_uiState.value.selectedExam == slug) null else slug
        _uiState.value = _uiState.value.copy(selectedExam = selected)
        loadTests()
    }

    fun onSubjectFilterChanged(slug: String?) {
        val selected = if (_uiState.value.selectedSubject == slug) null else slug
        _uiState.value = _uiState.value.copy(selectedSubject = selected)
        loadTests()
    }

    fun loadTestDetail(testId: Long) {
        viewModelScope.launch {
            // Seed the detail from the already loaded list so the screen can show it at once
            val cachedSeed = _uiState.value.tests.find { it.id == testId }
            if (cachedSeed != null) {
                // The seed's access comes from the synchronous check, so the screen shows it
                // before the full detail arrives.
                val seedAccess = accessChecker?.evaluateTestAccessSync(cachedSeed)
                _uiState.value = _uiState.value.copy(
                    selectedTestDetail = cachedSeed,
                    selectedTestAccess = seedAccess
                )
            } else {
                // Without a seed, another test's detail must not stay on screen.
                _uiState.value = _uiState.value.copy(selectedTestDetail = null, selectedTestAccess = null)
            }

            _uiState.value = _uiState.value.copy(
                isLoadingDetail = true,
                errorMessage = null
            )
            
            // Reviews load in their own coroutine
            fetchReviews("test", testId)
            
            // Full test detail from the repository
            val result = testRepository.getTestDetail(testId)
            // The full detail replaces the seed, and checkTestAccess with forceRefresh replaces
            // the seed's access result.
            if (result is Resource.Success) {
                val testDetail = result.data
                val eval = accessChecker?.checkTestAccess(testDetail, forceRefresh = true)
                _uiState.value = _uiState.value.copy(
                    selectedTestDetail = testDetail,
                    isLoadingDetail = false,
                    selectedTestAccess = eval
                )
            } else if (result is Resource.Error) {
                // The error is shown only when no seeded detail is on screen.
                _uiState.value = _uiState.value.copy(
                    isLoadingDetail = false,
                    errorMessage = if (_uiState.value.selectedTestDetail == null) result.message else null
                )
            }
        }
    }

    fun fetchReviews(itemType: String = "test", itemId: Long) {
        viewModelScope.launch {
            val result = testRepository.getReviews(itemType, itemId)
            if (result is Resource.Success) {
                // averageRating is converted to Double here; the state holds the converted value.
                _uiState.value = _uiState.value.copy(
                    reviews = result.data.reviews,
                    averageRating = result.data.averageRating.toDouble(),
                    reviewCount = result.data.reviewCount
                )
            } else if (result is Resource.Error) {
                // A review failure writes the same errorMessage field that the list and detail
                // use, so it can show on those screens too.
                _uiState.value = _uiState.value.copy(reviews = emptyList(), averageRating = 0.0, reviewCount = 0, errorMessage = result.message)
            }
        }
    }

    fun submitReview(
        itemType: String = "test",
        itemId: Long,
        rating: Int,
        reviewText: String,
        onSuccess: (() -> Unit)? = null
    ) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSubmittingReview = true)
            val result = testRepository.submitReview(itemType, itemId, rating, reviewText)
            if (result is Resource.Success) {
                // The count goes up by one locally without fetching the reviews again. A null
                // averageRating keeps the current one; for example, 4.0 with 3 reviews becomes 4.0
                // with 4.
                _uiState.value = _uiState.value.copy(
                    reviewSubmittedMessage = result.data.message,
                    averageRating = result.data.averageRating ?: _uiState.value.averageRating,
                    reviewCount = _uiState.value.reviewCount + 1,
                    isSubmittingReview = false
                )
                // Runs only after a successful submission, once the state is already updated.
                onSuccess?.invoke()
            } else if (result is Resource.Error) {
                // A failed submission shows its error and keeps the text for another try
                _uiState.value = _uiState.value.copy(
                    reviewSubmittedMessage = result.message,
                    isSubmittingReview = false
                )
            }
        }
    }

    fun clearReviewMessage() {
        // reviewSubmittedMessage holds both success and error texts, so this clears whichever one
        // is shown.
        _uiState.value = _uiState.value.copy(reviewSubmittedMessage = null)
    }

    private fun computeTabFiltered(allTests: List<TestItem>, tab: Int): List<TestItem> {
        // Tab 1 keeps free tests and tab 2 keeps paid ones, while 0 or any other index, such as 5,
        // keeps all. An item counts under each tab whose flag it has set.
        return allTests.filter {
            when (tab) {
                1 -> it.isFree
                2 -> it.isPaid
                else -> true
            }
        }
    }

    suspend fun getTestRevisionNotes(testId: Long): Resource<RevisionNotesResponse> {
        // Passes the repository result through without touching the UI state, so callers must run
        // it in their own coroutine.
        return testRepository.getTestRevisionNotes(testId)
    }
}
