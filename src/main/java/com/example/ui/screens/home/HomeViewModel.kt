/*
 * Builds and holds the home screen's state, loading everything it needs in one coroutine and
 * publishing it through a single state flow. The load shows any locally cached tests first, then
 * calls each repository in turn and writes one combined state copy at the end. Ad config loads in
 * a child coroutine alongside the rest. Search and exam selection only record their values in
 * state, and getDisplayedTests applies them to the loaded tests when it is called.
 */
package com.example.ui.screens.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.TestItem
import com.example.data.model.DashboardRecentResult
import com.example.data.repository.AuthRepository
import com.example.data.repository.DashboardRepository
import com.example.data.repository.QuizRepository
import com.example.data.repository.Resource
import com.example.data.repository.ResultRepository
import com.example.data.repository.TestRepository
import com.example.data.util.AccessChecker
import com.example.data.util.AccessEvaluation
import com.example.ui.util.AdMobManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * resultRepository and accessChecker are optional: without them the completed-results map stays
 * empty and evaluateTestAccess returns null.
 */
class HomeViewModel(
    private val testRepository: TestRepository,
    private val authRepository: AuthRepository,
    private val dashboardRepository: DashboardRepository,
    private val resultRepository: ResultRepository? = null,
    private val accessChecker: AccessChecker? = null,
    private val quizRepository: QuizRepository
) : ViewModel() {

    /**
     * Every update copies the current value, so fields a step does not touch keep their earlier
     * contents.
     */
    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    init {
        // Loading starts at construction; each later call to loadData launches another coroutine
        // in viewModelScope.
        loadData()
    }

    fun evaluateTestAccess(test: TestItem): AccessEvaluation? {
        // Returns null when no accessChecker was supplied.
        return accessChecker?.evaluateTestAccessSync(test)
    }

    fun loadData() {
        viewModelScope.launch {
            // 0. Read local DB cache first so the list shows immediately
            val localCached = testRepository.searchLocalCache(null, null, null)
            // The cache is applied only while no tests are shown, so a reload does not replace
            // fetched tests with cached ones.
            if (localCached.isNotEmpty() && _uiState.value.tests.isEmpty()) {
                _uiState.value = _uiState.value.copy(
                    tests = localCached,
                    totalTests = localCached.size
                )
            }

            // The loading flag is set after the cache step, so cached tests can be on screen while
            // the remote calls run.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)

            // Load AdMob config
            launch {
                // Runs concurrently with the steps below; a failed response leaves AdMobManager's
                // config unchanged.
                val adRes = testRepository.getAdConfig()
                if (adRes is Resource.Success) {
                    AdMobManager.updateConfig(adRes.data)
                }
            }

            // 1. Fetch profile preferences, falling back to the cached student
            val student = authRepository.fetchProfile() ?: authRepository.currentStudent.value
            
            val recRes = testRepository.getRecommendations()
            // Preferences count as set if either source says so, for example a profile flag of
            // false and a server flag of true gives true.
            var hasPrefs = student?.hasSetPreferences ?: false
            var activeRecommended = emptyList<TestItem>()
            var activeRecentRecs = emptyList<TestItem>()
            if (recRes is Resource.Success) {
                val res = recRes.data
                activeRecommended = res.allRecommended
                activeRecentRecs = res.allRecent
                hasPrefs = res.arePreferencesConfigured || hasPrefs
            }

            // 2. Fetch filters
            val examsRes = testRepository.getFilterTerms("exam")
            // Each filter, series and quiz call falls back to an empty list when it does not
            // succeed.
            val exams = if (examsRes is Resource.Success) examsRes.data else emptyList()

            val subjectsRes = testRepository.getFilterTerms("subject")
            val subjects = if (subjectsRes is Resource.Success) subjectsRes.data else emptyList()

            // Load series list
            val seriesRes = testRepository.getSeries()
            val series = if (seriesRes is Resource.Success) seriesRes.data else emptyList()

            // Load Home Quiz Library
            val quizzesRes = quizRepository.getQuizzes(page = 1)
            // Only the first five quizzes from page one are kept.
            val quickQuizzes = if (quizzesRes is Resource.Success) quizzesRes.data.quizzes.take(5) else emptyList()

            // 3. Fetch students recent attempts
            val dashboardRes = dashboardRepository.getDashboard()
            var attemptsCount = 0
            var avgMarks = 0.0
            var recentResults = emptyList<DashboardRecentResult>()
            if (dashboardRes is Resource.Success) {
                // A missing summary leaves attempts at 0 and the average at 0.0.
                attemptsCount = dashboardRes.data.summary?.attempts ?: 0
                avgMarks = dashboardRes.data.summary?.averageMarks ?: 0.0
                recentResults = dashboardRes.data.recentResults
            }

            // 4. Fetch Available Tests (defaults), keeping the current list on failure
            val testsRes = testRepository.getTests(
                page = 1,
                perPage = 30
            )
            // On failure the tests already in state, possibly the cached ones, are kept.
            val initialTests = if (testsRes is Resource.Success) testsRes.data.tests else _uiState.value.tests
            // Without a server total, the count falls back to the list size, for example 12 cached
            // tests give a total of 12.
            val initialTotal = if (testsRes is Resource.Success) testsRes.data.total else initialTests.size

            // 5. Fetch completed results
            var completedResults = emptyMap<Long, Long>()
            if (resultRepository != null) {
                try {
                    val resultsRes = resultRepository.getResults()
                    if (resultsRes is Resource.Success) {
                        // Results with a testId of zero or less are dropped; if two results share
                        // a testId, associate keeps the later one's sessionId.
                        completedResults = resultsRes.data
                            .filter { it.testId > 0L }
                            .associate { it.testId to it.sessionId }
                    }
                } catch (e: Exception) {
                    // Ignore silently
                }
            }

            // 6. Fetch User Entitlements
            if (accessChecker != null) {
                try {
                    // The return value is not stored here, and any exception is swallowed so the
                    // load still finishes.
                    accessChecker.getEntitlements(false)
                } catch (e: Exception) {
                    // Ignore silently
                }
            }

            // isLoading is cleared even when every call failed; this path never sets errorMessage.
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                student = student,
                hasSetPreferences = hasPrefs,
                recommendedTests = activeRecommended,
                recentAttempts = activeRecentRecs,
                recentResults = recentResults,
                completedResultsMap = completedResults,
                exams = exams,
                subjects = subjects,
                seriesList = series,
                quickQuizzes = quickQuizzes,
                tests = initialTests,
                totalTests = initialTotal,
                attemptsCount = attemptsCount,
                averageScore = avgMarks
            )
        }
    }

    fun onSearchQueryChanged(query: String) {
        // Any query starting with "{" is stored as an empty search.
        val clean = if (query == "{search}" || query.startsWith("{")) "" else query
        _uiState.value = _uiState.value.copy(
            searchQuery = clean
        )
    }

    fun onExamFilterSelected(slug: String?) {
        // Choosing the already selected slug clears it, for example "a" then "a" again gives null.
        val targetSlug = if (slug == _uiState.value.selectedExamSlug) null else slug
        _uiState.value = _uiState.value.copy(selectedExamSlug = targetSlug)
    }

    /**
     * The result is computed from state at call time and is not itself a flow, so callers must
     * call again after state changes.
     */
    fun getDisplayedTests(): List<TestItem> {
        val state = _uiState.value
        val query = state.searchQuery.trim()
        val slug = state.selectedExamSlug

        var filtered = state.tests

        // Apply Exam filter if selected locally
        if (!slug.isNullOrBlank()) {
            // A test matches if any exam term slug or its examName equals the slug, ignoring case.
            filtered = filtered.filter {
                (it.terms?.exam?.any { e -> e.slug.equals(slug, ignoreCase = true) } == true) ||
                (it.examName?.equals(slug, ignoreCase = true) == true)
            }
        }

        // Apply Search query filter locally
        if (query.isNotBlank()) {
            // The trimmed query is a case-insensitive substring match on title, excerpt, exam or
            // subject name; null fields never match.
            filtered = filtered.filter {
                it.title.contains(query, ignoreCase = true) ||
                (it.excerpt?.contains(query, ignoreCase = true) == true) ||
                (it.examName?.contains(query, ignoreCase = true) == true) ||
                (it.subjectName?.contains(query, ignoreCase = true) == true)
            }
        }

        return filtered
    }
}
