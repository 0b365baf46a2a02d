/*
 * Loads every test series, pairs each with its access evaluation, and lists them below a search
 * field that filters the loaded list by name without going back to the server. The refresh action
 * and the error card's retry both bump one saveable counter that keys the producer, so either one
 * reloads the list and recomputes every badge. The search text and counter survive configuration
 * changes; the produced list is not saved, so a recreated screen fetches it again.
 */
package com.example.ui.screens.tests

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.SeriesItem
import com.example.data.repository.Resource
import com.example.data.repository.TestRepository
import com.example.data.util.AccessChecker
import com.example.data.util.AccessEvaluation
import com.example.ui.components.EmptyStateCard
import com.example.ui.components.ErrorCard
import com.example.ui.components.LoadingState
import com.example.ui.theme.soloBluePrimary

/**
 * The test series, each with its access badge from [AccessChecker], searched by name on the
 * device; tapping one opens its detail. Refresh loads the list and the badges again.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SeriesListScreen(
    testRepository: TestRepository,
    accessChecker: AccessChecker,
    onBack: () -> Unit,
    onOpenSeries: (seriesId: Long) -> Unit
) {
    var reloads by rememberSaveable { mutableIntStateOf(0) }
    var query by rememberSaveable { mutableStateOf("") }
    // Badges are computed once per load, with one checkSeriesAccess call per series in list order,
    // so they change only after a refresh or retry.
    val series by produceState<Resource<List<Pair<SeriesItem, AccessEvaluation>>>>(Resource.Loading, reloads) {
        // Without this reset produceState would keep showing the previous list or error during a
        // reload, since it holds its value across key changes.
        value = Resource.Loading
        value = when (val result = testRepository.getSeries()) {
            is Resource.Success -> Resource.Success(result.data.map { it to accessChecker.checkSeriesAccess(it) })
            is Resource.Error -> result
            Resource.Loading -> Resource.Loading
        }
    }
    Scaffold(
        topBar = {
            // The bar is built here rather than taken whole from SeriesListScreenComposables.topBar:
            // its refresh action captures nothing, so it could not reload this list.
            TopAppBar(
                title = SeriesListScreenComposables.title,
                navigationIcon = { IconButton(onClick = onBack, content = backIcon) },
                actions = { IconButton(onClick = { reloads++ }, content = SeriesListScreenComposables.refreshIcon) }
            )
        }
    ) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxWidth(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // As the first item, the search field stays on screen in the loading and error states
            // too, and its text is kept while a reload runs.
            item {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    placeholder = SeriesListScreenComposables.searchPlaceholder,
                    leadingIcon = SeriesListScreenComposables.searchIcon,
                    trailingIcon = if (query.isNotEmpty()) {
                        { IconButton(onClick = { query = "" }, content = SeriesListScreenComposables.clearSearchIcon) }
                    } else null,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            when (val result = series) {
                Resource.Loading -> item { LoadingState(message = "Loading test series...") }
                is Resource.Error -> item { ErrorCard(errorMessage = result.message, onRetry = { reloads++ }) }
                is Resource.Success -> {
                    // The query is trimmed and matched case-insensitively anywhere in the name,
                    // e.g. " mock " matches "Banking Mock Set"; a blank query becomes the empty
                    // string, which every name contains, so all series are kept.
                    val list = result.data.filter { it.first.name.contains(query.trim(), ignoreCase = true) }
                    // The empty card follows the filtered list, so its message speaks of the
                    // search even when the server returned no series at all.
                    if (list.isEmpty()) {
                        item { EmptyStateCard(title = "No Series Found", message = "No test series matches your search.") }
                    }
                    // Ids key the items, so scroll position follows a series when filtering
                    // removes the ones above it; duplicate ids would be rejected by LazyColumn.
                    items(list, key = { it.first.id }) { (item, access) ->
                        Card(onClick = { onOpenSeries(item.id) }, modifier = Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                Text(item.name, fontWeight = FontWeight.Bold)
                                item.description?.let { Text(it) }
                                Text("${item.testCount} tests · ${item.completedTests} completed")
                                Text(access.badgeText, color = soloBluePrimary, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }
        }
    }
}
