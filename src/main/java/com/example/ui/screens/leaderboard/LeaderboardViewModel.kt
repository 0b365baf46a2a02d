/*
 * The ViewModel turns the student's graded results into dropdown options, picks one, and loads a
 * leaderboard for it, publishing everything through a single StateFlow. Control starts in init
 * with loadUserAttemptedTests, which on success hands the active option to loadLeaderboard, and
 * selectTest routes later dropdown picks through the same method. loadLeaderboard looks up the
 * title, quiz flag and personal summary in attemptedTests, so the options should be loaded first.
 * Each step launches a coroutine in viewModelScope and replaces the state with copy, so fields it
 * doesn't name keep their earlier values.
 */
package com.example.ui.screens.leaderboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.LeaderboardEntry
import com.example.data.repository.AuthRepository
import com.example.data.repository.LeaderboardRepository
import com.example.data.repository.Resource
import com.example.data.repository.ResultRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Leaderboard ViewModel.
 * Fetches attempted assessments from the student's results to populate the dropdown,
 * drops entries without a valid test id, loads the Top 20 with the current user highlighted,
 * and supplies the current user's entry separately when not in the Top 20.
 */
class LeaderboardViewModel(
    private val leaderboardRepository: LeaderboardRepository,
    private val resultRepository: ResultRepository,
    private val authRepository: AuthRepository? = null
) : ViewModel() {

    /**
     * Every write copies the current value, so fields left out of a copy carry over from earlier
     * loads.
     */
    private val _uiState = MutableStateFlow(LeaderboardUiState())
    val uiState: StateFlow<LeaderboardUiState> = _uiState.asStateFlow()

    /**
     * No requested id is passed here, so on success the first valid option becomes the active
     * test.
     */
    init {
        // Load attempted tests on start to pre-populate dropdown
        loadUserAttemptedTests()
    }

    /**
     * Fetch user's attempted assessments from resultRepository.getResults(),
     * keeping only entries with a valid testId > 0.
     */
    fun loadUserAttemptedTests(requestedInitialTestId: Long? = null) {
        // Each call launches its own coroutine, cancelled when the ViewModel is cleared;
        // overlapping calls are not cancelled, so whichever finishes last writes the state.
        viewModelScope.launch {
            // The loading flag set here stays true on success until loadLeaderboard clears it;
            // only the error branch below resets it directly.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)

            when (val res = resultRepository.getResults()) {
                is Resource.Success -> {
                    // Ids of 0 or below are dropped, and distinctBy keeps the first result per id,
                    // so results with ids 7, 0, 7, 3 give options 7 and 3 in that order.
                    val gradedTests = res.data
                        .filter { it.effectiveAssessmentId > 0L }
                        .distinctBy { it.effectiveAssessmentId }
                        .map { result ->
                            AttemptedTestOption(
                                testId = result.effectiveAssessmentId,
                                testTitle = result.effectiveTitle,
                                isQuiz = result.isQuiz,
                                resultSummary = result
                            )
                        }
                        
                    // A mutable copy lets a requested id be inserted at the front.
                    val testOptions = gradedTests.toMutableList()

                    // Prepend requestedInitialTestId if missing but valid
                    if (requestedInitialTestId != null && requestedInitialTestId > 0L) {
                        // A placeholder is added only when no result already has that id; it has a
                        // generic title, is flagged as a quiz and has no summary, which later
                        // sends it down the synthetic-entry paths.
                        if (!testOptions.any { it.testId == requestedInitialTestId }) {
                            testOptions.add(
                                0,
                                AttemptedTestOption(
                                    testId = requestedInitialTestId,
                                    testTitle = "Assessment #$requestedInitialTestId",
                                    isQuiz = true,
                                    resultSummary = null
                                )
                            )
                        }
                    }

                    // The list is empty only when no result has a valid id and no positive id was
                    // requested; selection, rankings and summary are all cleared.
                    if (testOptions.isEmpty()) {
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            attemptedTests = emptyList(),
                            selectedTestId = null,
                            selectedTestTitle = "",
                            hasNoAttemptedTests = true,
                            topRankings = emptyList(),
                            currentUserRank = null,
                            personalResultSummary = null
                        )
                    } else {
                        // isLoading is left true here because loadLeaderboard sets and later
                        // resets it.
                        _uiState.value = _uiState.value.copy(
                            attemptedTests = testOptions,
                            hasNoAttemptedTests = false
                        )
                        // Default to requested test ID or first item
                        val activeTest = testOptions.find { it.testId == requestedInitialTestId } ?: testOptions.first()
                        loadLeaderboard(activeTest.testId, activeTest.testTitle)
                    }
                }
                is Resource.Error -> {
                    // On failure the earlier options and selection stay in state; only loading and
                    // the message change.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = res.message
                    )
                }
                is Resource.Loading -> {}
            }
        }
    }

    /**
     * Called when user picks a different test from the dropdown.
     */
    fun selectTest(testId: Long, testTitle: String = "") {
        // Ids not among the loaded options are ignored; the stored title wins, and the passed
        // title is used only when the stored one is blank.
        val active = _uiState.value.attemptedTests.find { it.testId == testId } ?: return
        loadLeaderboard(active.testId, active.testTitle.ifBlank { testTitle })
    }

    /**
     * Load leaderboard for a specific test.
     * Shows the top 20; when the user is outside it, a separate user entry is supplied.
     */
    fun loadLeaderboard(testId: Long, testTitle: String = "") {
        // If options aren't loaded yet, activeTest is null and title, quiz flag and summary fall
        // back to defaults.
        val activeTest = _uiState.value.attemptedTests.find { it.testId == testId }
        // Title priority is the argument, then the option's title, then a generic label.
        val title = if (testTitle.isNotBlank()) testTitle else (activeTest?.testTitle ?: "Assessment #$testId")
        // Quiz mode is set when the option is flagged or the title contains "Quiz" in any case.
        val isQuiz = activeTest?.isQuiz == true || title.contains("Quiz", ignoreCase = true)
        val summary = activeTest?.resultSummary

        // The new selection is shown before the network call, while the previous topRankings
        // remain visible until replaced.
        viewModelScope.launch {
            // First show loader and basic info
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                selectedTestId = testId,
                selectedTestTitle = title,
                errorMessage = null,
                personalResultSummary = summary,
                isQuizMode = isQuiz
            )

            // Without an auth repository or signed-in student myId is 0, which turns off id
            // matching below, and the name falls back to "You".
            val me = authRepository?.currentStudent?.value
            val myId = me?.displayId ?: 0L
            val myName = me?.name?.takeIf { it.isNotBlank() } ?: "You"

            // Up to 50 rows are requested though only 20 are shown; the rest let the user's own
            // row be found outside the top 20.
            when (val result = leaderboardRepository.getLeaderboard(testId, 50)) {
                is Resource.Success -> {
                    // Percentiles that are missing or not numeric sort as 0.0; a server rank is
                    // kept as given, otherwise the 1-based position after sorting is used, so the
                    // third row with no rank gets rank 3.
                    val rawList = result.data.leaderboard
                    
                    // Sort descending by percentile
                    val rankedList = rawList
                        .sortedByDescending { entry ->
                            entry.percentile?.toDoubleOrNull() ?: 0.0
                        }
                        .mapIndexed { index, entry ->
                            val assignedRank = entry.rank ?: (index + 1)
                            // Id matching applies only for a positive myId; a row the server
                            // already flagged stays flagged.
                            val isCur = (myId > 0L && entry.studentId == myId) || entry.isCurrentUser
                            entry.copy(
                                rank = assignedRank,
                                isCurrentUser = isCur
                            )
                        }

                    // Only take top 20 for display
                    val top20 = rankedList.take(20)
                    // When the user is in the top 20 the row is highlighted in the list and no
                    // separate entry is built.
                    val currentUserInTop20 = top20.any { it.isCurrentUser }

                    var myEntry: LeaderboardEntry? = null
                    if (!currentUserInTop20) {
                        // Backend sent userRank? If yes use it else look directly at rankedList
                        val explicitUserRank = result.data.userRank
                        if (explicitUserRank != null) {
                            // The rank comes from the server's userRank, else from a fetched row
                            // with the same studentId, else the constant 60.
                            val parsedRank = explicitUserRank.rank ?: (rankedList.firstOrNull { it.studentId == explicitUserRank.studentId }?.rank ?: 60)
                            myEntry = explicitUserRank.copy(
                                rank = parsedRank,
                                isCurrentUser = true
                            )
                        } else {
                            // This can find the user among fetched rows 21 to 50.
                            myEntry = rankedList.find { it.isCurrentUser }
                            // A synthetic entry is built only when no row matched and the option
                            // has a summary.
                            if (myEntry == null && summary != null) {
                                // Synthesize current user entry from the personal result summary
                                val syntheticRank = summary.rank ?: 1
                                // A missing rank defaults to 1 and a missing percentile to
                                // "100.0".
                                val syntheticPercentile = summary.percentile ?: "100.0"
                                val syntheticMarks = summary.marks
                                // Accuracy is correct over total times 100, so 18 of 24 gives
                                // 75.0; it is null when correct is missing or the total is 0.
                                myEntry = LeaderboardEntry(
                                    studentId = myId,
                                    name = myName,
                                    marks = syntheticMarks,
                                    rank = syntheticRank,
                                    rawPercentile = syntheticPercentile,
                                    rawAccuracy = summary.correct?.let { c ->
                                        if (summary.totalQuestions > 0) (c.toDouble() / summary.totalQuestions) * 100.0 else null
                                    },
                                    testsAttempted = 1,
                                    isCurrentUser = true
                                )
                            }
                        }
                    }

                    // currentUserRank is null whenever the user is in the top 20 or no entry could
                    // be found or built.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        topRankings = top20,
                        currentUserRank = myEntry,
                        isCurrentUserInTop20 = currentUserInTop20,
                        errorMessage = null,
                        personalResultSummary = summary,
                        isQuizMode = isQuiz
                    )
                }
                is Resource.Error -> {
                    val msg = result.message
                    // On "not found", for quizzes, or when a personal summary exists, show a synthetic user entry
                    val isQuizResponseError = msg.contains("not found", ignoreCase = true) || msg.contains("Test not found", ignoreCase = true) || isQuiz || summary != null
                    
                    // This path shows a synthetic card for the user with no rankings, instead of
                    // an error.
                    if (isQuizResponseError) {
                        val syntheticRank = summary?.rank ?: 1
                        val syntheticPercentile = summary?.percentile ?: "100.0"
                        val syntheticMarks = summary?.marks ?: "0.00"
                        // Without a summary the card shows rank 1, percentile "100.0", marks
                        // "0.00" and no accuracy.
                        val syntheticEntry = LeaderboardEntry(
                            studentId = myId,
                            name = myName,
                            marks = syntheticMarks,
                            rank = syntheticRank,
                            rawPercentile = syntheticPercentile,
                            rawAccuracy = summary?.correct?.let { c ->
                                if (summary.totalQuestions > 0) (c.toDouble() / summary.totalQuestions) * 100.0 else null
                            },
                            testsAttempted = 1,
                            isCurrentUser = true
                        )
                        
                        // isQuizMode is forced true even for a non-quiz test that reached here
                        // only through its summary.
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            topRankings = emptyList(),
                            currentUserRank = syntheticEntry,
                            isCurrentUserInTop20 = false,
                            errorMessage = null, // Clear error so that we can render the quiz display card
                            personalResultSummary = summary,
                            isQuizMode = true
                        )
                    } else {
                        // Previous leaderboard rows and currentUserRank stay in state; only the
                        // error is set.
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            errorMessage = msg
                        )
                    }
                }
                is Resource.Loading -> {}
            }
        }
    }
}
