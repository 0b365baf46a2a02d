/*
 * Unit-level checks of the one-liner logic under Robolectric. The two filter flows run over fixed
 * lists of items. The revised-today count, mastery, bookmarks and offline fallback are checked on
 * a OneLinerRepository built either with no API service, or with one pointed at the stub backend
 * that is then stopped. The main dispatcher is swapped for an unconfined test dispatcher around
 * each test. Earlier days' counts are seeded straight into shared preferences.
 */
package com.example

import android.content.Context
import com.example.data.local.SecurePreferences
import com.example.data.model.BilingualText
import com.example.data.model.OneLinerItem
import com.example.data.model.OneLinerQuestion
import com.example.data.model.OneLinerTerms
import com.example.data.model.TaxonomyTerm
import com.example.data.remote.ApiClient
import com.example.data.repository.OneLinerFilterFlow
import com.example.data.repository.OneLinerRepository
import com.example.data.repository.Resource
import com.example.data.repository.RevisionSetFilterFlow
import com.example.ui.screens.oneliners.OneLinersViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rules the one-liners job rests on: the filters' matching, the revised-today counter and
 * mastery, and the repository's fallback to its seeds when the backend fails.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class OneLinerRulesTest {
    /**
     * A lone rule with no compose rule, since these tests drive view models and repositories
     * directly.
     */
    @get:Rule
    val stub = StubBackendRule()

    /**
     * An unconfined dispatcher runs viewModelScope launches eagerly, so each view model call has
     * updated uiState by the time it returns.
     */
    @Before
    fun mainDispatcher() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After
    fun resetMainDispatcher() = Dispatchers.resetMain()

    /**
     * Builds a term whose id is the name's length and whose slug is the lowercased name, e.g.
     * term("Polity") has id 6 and slug "polity".
     */
    private fun term(name: String) = TaxonomyTerm(id = name.length, name = name, slug = name.lowercase())

    @Test
    fun oneLinerFilterMatchesSubjectExamQueryAndBookmarks() = runBlocking {
        val carnot = OneLinerItem(id = 1, subject = "Physics", topic = "Thermodynamics", exam = "JEE / NEET", question = "Carnot efficiency?", answer = "1 - T2/T1")
        // No plain subject or exam: both come from the terms.
        val article = OneLinerItem(id = 2, question = "Heart and soul of the Constitution?", answer = "Article 32", isBookmarked = true,
            terms = OneLinerTerms(subject = listOf(term("Polity")), level = listOf(term("UPSC Prelims"))))
        val both = listOf(carnot, article)
        // Runs the filter flow over the fixed pair and keeps the ids from its first emission, so
        // each assertion reads as the set of matching cards.
        suspend fun filter(subject: String? = null, exam: String? = null, query: String? = null, bookmarked: Boolean = false) =
            OneLinerFilterFlow(flowOf(both), subject, exam, query, bookmarked).first().map { it.id }

        // "All" and "All Exams" act as no filter, so both cards pass in input order.
        assertEquals(listOf(1L, 2L), filter(subject = "All", exam = "All Exams"))
        // Subject matching ignores case, and an item with no plain subject is matched through its
        // subject terms.
        assertEquals(listOf(1L), filter(subject = "physics"))
        assertEquals(listOf(2L), filter(subject = "Polity"))
        // Exam matching accepts part of the exam text: "neet" finds "JEE / NEET", and "UPSC" finds
        // the level term "UPSC Prelims".
        assertEquals(listOf(1L), filter(exam = "neet"))
        assertEquals(listOf(2L), filter(exam = "UPSC"))
        // The query searches several fields: "t2/t1" hits the answer, "thermo" the topic and
        // "polity" the subject term.
        assertEquals(listOf(1L), filter(query = "t2/t1"))
        assertEquals(listOf(1L), filter(query = "thermo"))
        assertEquals(listOf(2L), filter(query = "polity"))
        assertEquals(listOf(2L), filter(bookmarked = true))
        // Filters combine: the only physics card isn't bookmarked, so nothing matches.
        assertEquals(emptyList<Long>(), filter(subject = "Physics", bookmarked = true))
    }

    @Test
    fun revisionSetFilterMatchesTermsTitlesAndTheSetsQuestions() = runBlocking {
        val rights = OneLinerItem(id = 301, subject = "Polity", title = "Fundamental Rights", questions = listOf(
            OneLinerQuestion(id = 3012, rawQuestion = BilingualText("Which Article abolishes untouchability?"), rawAnswer = BilingualText("Article 17"))
        ))
        // Its subject comes from its terms, and the second term counts too.
        val mixed = OneLinerItem(id = 302, title = "Mixed &amp; Speed", isBookmarked = true, questions = emptyList(),
            terms = OneLinerTerms(subject = listOf(term("Quantitative Aptitude"), term("Polity"))))
        val both = listOf(rights, mixed)
        suspend fun filter(subject: String? = null, query: String? = null, bookmarked: Boolean = false) =
            RevisionSetFilterFlow(flowOf(both), subject, query, bookmarked).first().map { it.id }

        // Both sets count as Polity, one by its plain subject and the other by its second subject
        // term.
        assertEquals(listOf(301L, 302L), filter(subject = "polity"))
        assertEquals(listOf(302L), filter(subject = "Quantitative Aptitude"))
        // Queries reach into each set's questions and answers, ignoring case.
        assertEquals(listOf(301L), filter(query = "UNTOUCHABILITY"))
        assertEquals(listOf(301L), filter(query = "article 17"))
        // The title holds "&amp;", yet "mixed & speed" matches, so the entity is decoded before
        // comparing.
        assertEquals(listOf(302L), filter(query = "mixed & speed"))
        assertEquals(listOf(302L), filter(query = "quantitative"))
        assertEquals(listOf(302L), filter(subject = "Polity", bookmarked = true))
    }

    /**
     * Builds the per-day preference key: the prefix followed by a yyyyMMdd stamp of the given day.
     */
    private fun dayKey(date: Date) = "cards_revised_" + SimpleDateFormat("yyyyMMdd", Locale.US).format(date)

    @Test
    fun revisedTodayCountsEachCardOnceUntilItsSetIsResetAndStartsAfreshEachDay() {
        val prefs = stub.context.getSharedPreferences("solotutes_prefs", Context.MODE_PRIVATE)
        // Yesterday's key (now minus 86,400,000 ms, one day) holds 9, and today's count must still
        // start at 0, so each day keeps its own counter.
        prefs.edit().putInt(dayKey(Date(System.currentTimeMillis() - 86_400_000L)), 9).commit()
        // With a null API service the repository offers its seeded sets, which the view model
        // exposes at once, and set 101 is among them.
        val repository = OneLinerRepository(null, stub.context)
        val viewModel = OneLinersViewModel(repository)
        val physics = viewModel.uiState.value.sets.first { it.id == 101L }
        viewModel.selectSet(physics)
        assertEquals(0, viewModel.uiState.value.cardsRevisedToday)

        viewModel.flipCard()
        viewModel.flipCard()
        viewModel.flipCard()
        // The first mark of card 1 lifts today's count from 0 to 1.
        viewModel.markRevised(1)
        assertEquals(1, viewModel.uiState.value.cardsRevisedToday)
        // Reopened, the set remembers its revised card.
        viewModel.exitSetPractice()
        viewModel.selectSet(physics)
        // Marking the same card again leaves the count at 1.
        viewModel.markRevised(1)
        assertEquals(1, viewModel.uiState.value.cardsRevisedToday)
        // A reset keeps today's count, and the card then counts again.
        viewModel.resetCurrentSetRevision()
        assertEquals(0, viewModel.uiState.value.revisedCount)
        assertEquals(1, viewModel.uiState.value.cardsRevisedToday)
        viewModel.markRevised(1)
        assertEquals(2, viewModel.uiState.value.cardsRevisedToday)
        // The count is written through to today's preference key, which now reads 2.
        assertEquals(2, prefs.getInt(dayKey(Date()), 0))
    }

    @Test
    fun masteredTogglesOnAndBackOff() {
        val repository = OneLinerRepository(null, stub.context)
        val viewModel = OneLinersViewModel(repository)
        viewModel.selectSet(viewModel.uiState.value.sets.first { it.id == 101L })
        // Toggling twice must restore the flag in both the view model's items and the
        // repository's, so the two stay in step.
        viewModel.toggleMastered(1)
        assertTrue(viewModel.uiState.value.items.first { it.id == 1L }.isMastered)
        viewModel.toggleMastered(1)
        assertFalse(viewModel.uiState.value.items.first { it.id == 1L }.isMastered)
        assertFalse(repository.items.value.first { it.id == 1L }.isMastered)
    }

    @Test
    fun aBookmarkedCardStaysBookmarkedAfterARestart() = runBlocking {
        // Written by one instance and read by a fresh one over the same context, so the bookmark
        // has to survive in storage rather than in memory.
        OneLinerRepository(null, stub.context).toggleBookmark(7)
        val restarted = OneLinerRepository(null, stub.context)
        assertEquals(listOf(7L), restarted.getOneLiners(null, null, null, onlyBookmarked = true).first().map { it.id })
    }

    @Test
    fun repositoryKeepsItsSeedsWhenTheBackendIsDown() = runBlocking {
        // Built on the real API client pointed at the stub, which is stopped next so every backend
        // call fails.
        val repository = OneLinerRepository(ApiClient.getInstance(stub.context, SecurePreferences(stub.context)).apiService, stub.context)
        stub.backend.stop()

        // The failed fetch still yields Success with seed sets 101 to 107, even though a Polity
        // subject was asked for.
        val sets = (repository.fetchOneLinersFromApi(subject = "Polity") as Resource.Success).data
        assertEquals((101L..107L).toList(), sets.map { it.id })
        // Subjects fall back to a seeded list whose first entry is "All".
        assertEquals("All", repository.fetchSubjectsFromApi().first())
        assertTrue(repository.fetchSubjectsFromApi().containsAll(listOf("Physics", "Polity", "Geography")))
        // A seed set opens from its own cards; a set only the backend knows can't.
        assertTrue(repository.fetchOneLinerDetail(104) is Resource.Success)
        // Opening seed set 104 loads its cards, 7 and 8, into the repository's items.
        assertEquals(listOf(7L, 8L), repository.items.value.map { it.id })
        assertTrue(repository.fetchOneLinerDetail(301) is Resource.Error)
        // Reports have no fallback, so with the backend down they return Error.
        assertTrue(repository.reportQuestion(7, "typo", "") is Resource.Error)
    }
}
