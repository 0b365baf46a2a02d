/*
 * Checks the catalogue's rules below the UI: TestRepository's search and cache fallback, the
 * cleaning of filters in Screen.Tests and TestViewModel, and the order in which AccessChecker
 * decides tests and series. Most tests use a container built on the rule's context. One test swaps
 * in a Proxy API whose replies are completed by hand, so the order in which replies arrive can be
 * controlled. View-model tests pump the main looper through awaitState. Access tests buy items
 * through the repository's payment order and verification, so later checks see those purchases.
 */
package com.example

import android.net.Uri
import android.os.Looper
import com.example.data.model.SeriesItem
import com.example.data.model.TestItem
import com.example.data.model.TestsResponse
import com.example.data.remote.SoloTutesApiService
import com.example.data.repository.AuthResult
import com.example.data.repository.Resource
import com.example.data.repository.TestRepository
import com.example.data.util.AccessEvaluation
import com.example.data.util.AccessReason
import com.example.ui.navigation.Screen
import com.example.ui.screens.tests.TestListUiState
import com.example.ui.screens.tests.TestViewModel
import java.lang.reflect.Proxy
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Response

/**
 * The rules the catalogue rests on, against the backend stand-in: the test repository's search
 * and cache fallbacks, the cleaning of filters, and AccessChecker's order of checks.
 */
@RunWith(RobolectricTestRunner::class)
class CatalogueRulesTest {
    @get:Rule
    val stub = StubBackendRule()

    private val container by lazy { SoloTutesAppContainer(stub.context) }

    private fun signInAsAsha() = runBlocking {
        // Access checks need a signed-in student; a failed sign-in stops the test here.
        assertTrue(container.authRepository.loginWithRollNo(ASHA_ROLL_NO, ASHA_PASSWORD) is AuthResult.Success)
    }

    /** Pays for the item as a completed checkout would, through the app's own repository. */
    private fun buy(itemType: String, itemId: Long) = runBlocking {
        val repo = container.testRepository
        // The cast and `!!` fail the test if no order comes back.
        val order = (repo.createPaymentOrder(itemType, itemId) as Resource.Success).data.order!!
        // For example, buy("series", 31) gives the payment id "pay_series31".
        val paymentId = "pay_$itemType$itemId"
        // The signature comes from the backend's signPayment over the order id and payment id, and
        // verifyPayment must succeed for the purchase to count.
        assertTrue(repo.verifyPayment(order.id, paymentId, stub.backend.signPayment(order.id, paymentId)) is Resource.Success)
    }

    /**
     * Fetched through the repository so the item carries the backend's price and access fields.
     */
    private fun testItem(id: Long): TestItem = runBlocking { (container.testRepository.getTestDetail(id) as Resource.Success).data }

    /**
     * The cast fails the test on an error result, so an error cannot pass as an empty list.
     */
    private fun ids(result: Resource<TestsResponse>): List<Long> = (result as Resource.Success).data.tests.map { it.id }

    /**
     * A refresh is forced on every check because purchases are made between checks in the same
     * test.
     */
    private fun checkTest(test: TestItem): AccessEvaluation = runBlocking { container.accessChecker.checkTestAccess(test, forceRefresh = true) }

    private fun checkSeries(series: SeriesItem): AccessEvaluation = runBlocking { container.accessChecker.checkSeriesAccess(series, forceRefresh = true) }

    /** Runs the main looper until the view model's state settles on [done]. */
    private fun TestViewModel.awaitState(done: (TestListUiState) -> Boolean): TestListUiState {
        // The loop ends only when [done] holds and loading has finished. Each pass idles the main
        // looper so posted work runs, then sleeps 10 ms. After 10 s, check throws with the last
        // state.
        val deadline = System.currentTimeMillis() + 10_000
        while (!(done(uiState.value) && !uiState.value.isLoading)) {
            check(System.currentTimeMillis() < deadline) { "state never settled: ${uiState.value}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return uiState.value
    }

    @Test
    fun searchIsServedFromTheNetworkThenFromTheCacheWhenTheBackendIsDown() = runBlocking {
        val repo = container.testRepository
        // A term padded with spaces still matches only test 103, with a total of 1.
        val online = repo.getTests(search = " polity ") as Resource.Success
        assertEquals(listOf(103L), online.data.tests.map { it.id })
        assertEquals(1, online.data.total)
        // The unfiltered load also caches all four tests, which the offline checks below rely on.
        assertEquals(listOf(101L, 102L, 103L, 104L), ids(repo.getTests()))

        // From here every call fails on the network and falls back to the cache.
        stub.backend.stop()
        // The cached search matches "Polity" in a different case from the stored title, and each
        // item it returns is marked isCached.
        val cached = repo.getTests(search = "Polity") as Resource.Success
        assertEquals(listOf(103L), cached.data.tests.map { it.id })
        assertTrue(cached.data.tests.all { it.isCached })
        // The order of the cached list is not asserted, so the ids are compared as a set.
        assertEquals(setOf(101L, 102L, 103L, 104L), ids(repo.getTests()).toSet())
        // A term that matches nothing cached gives this error rather than an empty success.
        assertEquals(Resource.Error("No internet connection and no cached tests available."), repo.getTests(search = "zoology"))
        assertTrue((repo.getTestDetail(102) as Resource.Success).data.isCached)
    }

    @Test
    fun placeholdersAndBlanksAreDroppedFromFilters() {
        // Placeholders such as "{exam}" and blank values drop out, leaving the bare route "tests".
        assertEquals("tests", Screen.Tests.createRoute("{exam}", " ", "{series}", "{search}"))
        // The empty subject and null search are skipped, and the kept values become query
        // parameters.
        assertEquals("tests?exam=upsc&series=ssc-cgl-mocks", Screen.Tests.createRoute("upsc", "", "ssc-cgl-mocks", null))
        // The "&" and "%" are encoded, so the search parses back unchanged.
        assertEquals("R&D 100%", Uri.parse(Screen.Tests.createRoute(search = "R&D 100%")).getQueryParameter("search"))
        // "all" and unfilled placeholders never reach the backend, which would match no test.
        assertEquals(4, ids(runBlocking { container.testRepository.getTests(" {search} ", "all", "{subject}", "{x}") }).size)

        val viewModel = TestViewModel(container.testRepository)
        // The view model loads all four tests on creation, before any filter is applied.
        viewModel.awaitState { it.tests.size == 4 }
        viewModel.applyFilters("{exam}", "  ", "{series}", "{search}")
        val cleaned = viewModel.awaitState { it.tests.size == 4 }
        // Placeholders clear exam, subject and series to null and the search to an empty string.
        assertEquals(listOf(null, null, null, ""), listOf(cleaned.selectedExam, cleaned.selectedSubject, cleaned.selectedSeries, cleaned.searchQuery))
        // The "{subject}" placeholder and the blank search are ignored while "upsc" is kept, so
        // only test 103 is shown.
        viewModel.applyFilters("upsc", "{subject}", null, " ")
        val filtered = viewModel.awaitState { it.tests.size == 1 }
        assertEquals("upsc", filtered.selectedExam)
        assertEquals(listOf(103L), filtered.displayedTests.map { it.id })
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun theListFollowsTheLatestFiltersWhenAnEarlierLoadAnswersLast() {
        // One pending reply for each exam argument, with null for the unfiltered load, so the test
        // decides which load answers first.
        val replies = mutableMapOf<String?, CompletableDeferred<Response<TestsResponse>>>()
        // Any call other than getTests throws, so the view model may only list tests here.
        val api = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SoloTutesApiService::class.java)) { _, method, args ->
            if (method.name != "getTests") throw UnsupportedOperationException(method.name)
            // The suspend lambda runs on the caller's continuation (args.last()), so the proxy
            // returns COROUTINE_SUSPENDED until that deferred is completed.
            val reply = replies.getOrPut(args[2] as String?) { CompletableDeferred() }
            (suspend { reply.await() }).startCoroutineUninterceptedOrReturn(args.last() as Continuation<Any?>)
        } as SoloTutesApiService
        // The real TestRepository is used, over the proxy and the app's test DAO.
        val viewModel = TestViewModel(TestRepository(api, container.database.testDao()))
        // The unfiltered load started on construction is still pending when this starts a second
        // load for "upsc".
        viewModel.onExamFilterChanged("upsc")
        // The newer reply completes first and the older one last, yet the list must keep test 103.
        replies.getValue("upsc").complete(Response.success(TestsResponse(tests = listOf(TestItem(id = 103, title = "UPSC Polity")))))
        replies.getValue(null).complete(Response.success(TestsResponse(tests = listOf(TestItem(id = 101, title = "SSC CGL")))))
        assertEquals(listOf(103L), viewModel.awaitState { it.tests.isNotEmpty() }.tests.map { it.id })
    }

    @Test
    fun aTestDetailThatFailsToLoadReplacesTheOneShownBefore() {
        val viewModel = TestViewModel(container.testRepository)
        viewModel.awaitState { it.tests.size == 4 }
        viewModel.loadTestDetail(101)
        viewModel.awaitState { it.selectedTestDetail?.id == 101L && !it.isLoadingDetail }
        // Test 999 fails to load after 101 was shown; the error must clear the old detail rather
        // than leave 101 on screen.
        viewModel.loadTestDetail(999)
        val failed = viewModel.awaitState { !it.isLoadingDetail && it.errorMessage != null }
        assertEquals(null, failed.selectedTestDetail)
    }

    @Test
    fun testAccessIsDecidedByDemoGateThenPassThenSeriesThenTestThenFlagsThenPrice() {
        signInAsAsha()
        // Test 103 is paid and belongs to no series; test 102 is opened by buying series 31, as
        // shown below.
        val paidAlone = testItem(103)
        val inSeries = testItem(102)
        // An unbought paid test is locked, with badge "PAID" and its price of ₹29 in the action
        // text.
        assertEquals(AccessEvaluation(false, true, AccessReason.PAYWALL_LOCKED, "PAID", "Unlock • ₹29"), checkTest(paidAlone))
        // The backend's own access flag opens a test before its price is looked at.
        assertEquals(AccessReason.PURCHASED_TEST to "UNLOCKED", checkTest(testItem(101)).let { it.reason to it.badgeText })
        // A bare TestItem with no price or flags counts as free.
        assertEquals(AccessReason.FREE_TEST, checkTest(TestItem(id = 9, title = "Free, no flags")).reason)

        buy("series", 31)
        buy("test", 103)
        assertEquals(AccessReason.PURCHASED_SERIES, checkTest(inSeries).reason)
        // A bought test's badge is "PURCHASED", unlike the "UNLOCKED" given by the backend's flag.
        assertEquals(AccessReason.PURCHASED_TEST to "PURCHASED", checkTest(paidAlone).let { it.reason to it.badgeText })

        buy("pro_pass", 0)
        // The pass is bought last, yet it decides before the series purchase.
        assertEquals(AccessReason.ACTIVE_PASS, checkTest(inSeries).reason)
        container.securePreferences.setDemoAccount(true)
        // The demo flag locks a test even while the pass is active.
        assertEquals("Locked (Demo Account)", checkTest(inSeries).actionText)
        // Under the demo flag, test 101 is reported as a free test.
        assertEquals(AccessReason.FREE_TEST, checkTest(testItem(101)).reason)
    }

    @Test
    fun seriesAccessIsDecidedByDemoGateThenPassThenPurchaseThenPrice() {
        signInAsAsha()
        val series = runBlocking { (container.testRepository.getSeries() as Resource.Success).data.single() }
        // An unbought series is locked, with its price of ₹199 as the badge and "Unlock Series" as
        // the action.
        assertEquals(AccessEvaluation(false, true, AccessReason.PAYWALL_LOCKED, "₹199", "Unlock Series"), checkSeries(series))
        // The same series with a price of 0 counts as free.
        assertEquals(AccessReason.FREE_TEST, checkSeries(series.copy(rawPrice = 0)).reason)

        buy("series", 31)
        assertEquals("ENROLLED", checkSeries(series).badgeText)
        buy("pro_pass", 0)
        // After the pass is bought, the badge changes from "ENROLLED" to "PASS UNLOCKED".
        assertEquals("PASS UNLOCKED", checkSeries(series).badgeText)
        container.securePreferences.setDemoAccount(true)
        // The demo flag locks the series despite both purchases.
        assertEquals(AccessReason.PAYWALL_LOCKED, checkSeries(series).reason)
    }
}
