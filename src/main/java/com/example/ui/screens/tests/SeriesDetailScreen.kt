/*
 * Loads one series and its tests from TestRepository, pairs the response with the series access
 * evaluation from AccessChecker, and renders the header, unlock button and test cards from that
 * pair. A saveable reload counter and the series id key the producer, so a retry from the error
 * card or a new id runs the load again. Each test card asks AccessChecker for its own badge
 * synchronously while it composes.
 */
package com.example.ui.screens.tests

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.SeriesDetailResponse
import com.example.data.repository.Resource
import com.example.data.repository.TestRepository
import com.example.data.util.AccessChecker
import com.example.data.util.AccessEvaluation
import com.example.ui.components.ErrorCard
import com.example.ui.components.LoadingState
import com.example.ui.components.SoloScreen
import com.example.ui.theme.soloBluePrimary

/**
 * One series: its figures and access badge, the unlock when it is locked, and its tests, each
 * with its own access badge and opening its detail.
 */
@Composable
fun SeriesDetailScreen(
    seriesId: Long,
    testRepository: TestRepository,
    accessChecker: AccessChecker,
    onBack: () -> Unit,
    onOpenTest: (testId: Long) -> Unit,
    onUnlock: (seriesId: Long) -> Unit
) {
    // Incremented only by the error card's retry; rememberSaveable keeps the count across
    // configuration changes, and each new value restarts the producer below.
    var reloads by rememberSaveable { mutableIntStateOf(0) }
    val detail by produceState<Resource<Pair<SeriesDetailResponse, AccessEvaluation?>>>(Resource.Loading, seriesId, reloads) {
        // produceState keeps its last value when its keys change, so Loading is set first to
        // replace a stale error or series with the spinner while the new load runs.
        value = Resource.Loading
        // Access is checked only on success and only when the response has a series; with no
        // series the pair carries null, and neither badge nor unlock button shows.
        value = when (val result = testRepository.getSeriesDetail(seriesId)) {
            is Resource.Success -> Resource.Success(result.data to result.data.series?.let { accessChecker.checkSeriesAccess(it) })
            is Resource.Error -> result
            Resource.Loading -> Resource.Loading
        }
    }
    // Only a success gives a title; while loading or after an error the bar falls back to "Test
    // series".
    val loaded = (detail as? Resource.Success)?.data
    SoloScreen(title = loaded?.first?.series?.name ?: "Test series", onBack = onBack) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxWidth(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            when (val result = detail) {
                Resource.Loading -> item { LoadingState(message = "Loading test series...") }
                is Resource.Error -> item { ErrorCard(errorMessage = result.message, onRetry = { reloads++ }) }
                is Resource.Success -> {
                    val (response, access) = result.data
                    response.series?.let { series ->
                        item {
                            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                series.description?.let { Text(it) }
                                Text("${series.testCount} tests · ${series.completedTests} completed · ${series.remainingTests} remaining")
                                // The regular price is appended only next to a sale price, e.g.
                                // sale 499 and regular 999 give "Price: 499 (regular 999)"; with
                                // no sale price neither is shown.
                                series.salePrice?.let { Text("Price: $it" + (series.regularPrice?.let { r -> " (regular $r)" } ?: "")) }
                                access?.let { Text(it.badgeText, color = soloBluePrimary, fontWeight = FontWeight.Bold) }
                                // The == true test also smart-casts access to non-null, which lets
                                // the button read actionText; onUnlock receives the series id, not
                                // a test id.
                                if (access?.showPaywall == true) {
                                    Button(onClick = { onUnlock(series.id) }, modifier = Modifier.fillMaxWidth()) { Text(access.actionText) }
                                }
                            }
                        }
                    }
                    item { Text("Tests", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold) }
                    // Test ids key the items, so they must be unique within the response, since
                    // LazyColumn rejects duplicate keys; the heading above is added even when the
                    // list is empty.
                    items(response.tests, key = { it.id }) { test ->
                        Card(onClick = { onOpenTest(test.id) }, modifier = Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(12.dp)) {
                                Text(test.title, fontWeight = FontWeight.Bold)
                                Text("${test.totalQuestions} questions · ${test.duration} min")
                                // Entitlements were just loaded by the series check, so the cached
                                // evaluation is current.
                                Text(accessChecker.evaluateTestAccessSync(test, response.series?.id).badgeText, color = soloBluePrimary)
                            }
                        }
                    }
                }
            }
        }
    }
}
