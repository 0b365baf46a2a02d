/*
 * Renders a searchable, filterable catalogue of tests from a view model's state flow and sends
 * every user action back to that view model. Each emission of uiState recomposes the screen. The
 * top bar holds the title with a reload button, the search field, an offline notice and three
 * tabs. A single LazyColumn below it stacks these in order: the exam chip row, the subject chip
 * row, an error card, and then either a loading indicator, an empty-state card or one card per
 * test. Navigation goes out through the id-taking callbacks, while reload, search, tab, filter and
 * unlock actions are view model calls. Apart from the remembered list scroll state, the screen
 * keeps no state of its own.
 */
package com.example.ui.screens.tests

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.EmptyStateCard
import com.example.ui.components.ErrorCard
import com.example.ui.components.LoadingState
import com.example.ui.theme.soloBluePrimary
import com.example.ui.theme.soloSurfaceBorder

/**
 * The caller owns navigation: detail and result taps pass the tapped test's id to these lambdas.
 * onNavigateToResult defaults to an empty lambda, so a caller that leaves it out gets result taps
 * that do nothing.
 */
@Composable
fun TestListScreen(
    viewModel: TestViewModel,
    onNavigateToTestDetail: (Long) -> Unit,
    onNavigateToTestAttempt: (Long, Long) -> Unit,
    onNavigateToResult: (Long) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // collectAsState subscribes for as long as this composable is in the composition and
    // recomposes on each new state. The list is read from displayedTests exactly as given, and the
    // screen applies no filtering of its own on top of it.
    val uiState by viewModel.uiState.collectAsState()
    val testList = uiState.displayedTests
    // The chip rows, the cached tests and the network tests arrive in no fixed order. A list still
    // at its top stays there as items arrive above its first test, which its key would hold in place.
    val listState = rememberLazyListState()
    // derivedStateOf reads the three scroll fields but only notifies readers when the combined
    // Boolean flips. Ordinary scrolling therefore does not recompose the whole screen. Excluding
    // isScrollInProgress keeps a user's drag at offset zero from counting as resting at the top.
    val atTop by remember {
        derivedStateOf {
            listState.firstVisibleItemIndex == 0 && listState.firstVisibleItemScrollOffset == 0 && !listState.isScrollInProgress
        }
    }
    // This runs during composition on every recomposition while atTop holds. It re-pins the list
    // to index 0 so that a chip row or error card inserted above the first test pushes the tests
    // down instead of leaving the view anchored on a test. Once the user scrolls away, atTop turns
    // false and this stops interfering.
    if (atTop) listState.requestScrollToItem(0)

    // The topBar slot is measured first. innerPadding then carries its height into the content,
    // and the LazyColumn applies it so the first item is not hidden under the bar. The bar grows
    // when the offline notice appears, and the padding follows.
    Scaffold(
        modifier = modifier
            .fillMaxSize()
            .testTag("test_list_screen"),
        topBar = {
            Surface(
                color = Color.White,
                tonalElevation = 2.dp,
                border = androidx.compose.foundation.BorderStroke(1.dp, soloSurfaceBorder)
            ) {
                // These children stack top to bottom in this order: the title row, the search
                // field, the offline notice when shown, and the tab row.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp, bottom = 4.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Top bar text
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 4.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "Browse Test Catalogue",
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // Same action as the error card's retry further down. Both simply call
                        // loadTests, and any loading, error or offline state that follows comes
                        // back through uiState.
                        IconButton(onClick = { viewModel.loadTests() }) {
                            Icon(
                                imageVector = Icons.Default.Refresh,
                                contentDescription = "Reload Catalogue",
                                tint = soloBluePrimary
                            )
                        }
                    }

                    // Search field
                    OutlinedTextField(
                        value = if (uiState.searchQuery == "{search}") "" else uiState.searchQuery,
                        onValueChange = { viewModel.onSearchChanged(it) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 4.dp)
                            .testTag("tests_search_field"),
                        placeholder = { Text("Search by test name, keywords, or subject...") },
                        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null, tint = soloBluePrimary) },
                        trailingIcon = {
                            if (uiState.searchQuery.isNotBlank()) {
                                // The trailing icon checks the raw searchQuery, while the field's
                                // value maps a query equal to the literal "{search}" to an empty
                                // string. For that one value, the field shows empty but the clear
                                // icon is still present. clearSearch leaves resetting the query to
                                // the view model.
                                IconButton(onClick = { viewModel.clearSearch() }) {
                                    Icon(Icons.Default.Clear, contentDescription = "Clear search")
                                }
                            }
                        },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedContainerColor = Color.White,
                            unfocusedContainerColor = Color.White,
                            focusedBorderColor = soloBluePrimary,
                            unfocusedBorderColor = soloSurfaceBorder
                        )
                    )

                    // Offline status notice
                    if (uiState.isOfflineMode) {
                        // Shown only while isOfflineMode is true. It sits inside the top bar, so
                        // it stays visible however far the list is scrolled. It is independent of
                        // errorMessage, so the banner and the error card can both appear at once.
                        Surface(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 4.dp),
                            shape = RoundedCornerShape(8.dp),
                            color = Color(0xFFFEF3C7),
                            border = androidx.compose.foundation.BorderStroke(1.dp, Color(0xFFFDE68A))
                        ) {
                            Row(
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(Icons.Default.CloudOff, contentDescription = null, tint = Color(0xFFFF6F00), modifier = Modifier.size(16.dp))
                                Spacer(Modifier.width(6.dp))
                                Text("API unavailable. Displaying local fallback cache.", fontSize = 11.sp, color = Color(0xFFE65100), fontWeight = FontWeight.Bold)
                            }
                        }
                    }

                    // Tabs for All/Free/Paid
                    val tabTitles = listOf("All Tests", "Free Tests", "Paid Tests")
                    // The indicator indexes tabPositions with activeTab. tabPositions has one
                    // entry per title, three here, so activeTab must stay in 0..2, or the lookup
                    // throws IndexOutOfBoundsException while drawing.
                    TabRow(
                        selectedTabIndex = uiState.activeTab,
                        containerColor = Color.White,
                        contentColor = soloBluePrimary,
                        indicator = { tabPositions ->
                            TabRowDefaults.SecondaryIndicator(
                                modifier = Modifier.tabIndicatorOffset(tabPositions[uiState.activeTab]),
                                color = soloBluePrimary
                            )
                        }
                    ) {
                        // The index sent to onTabChanged is the position in tabTitles: 0 for All
                        // Tests, 1 for Free Tests, 2 for Paid Tests. Reordering the titles changes
                        // the meaning of every stored activeTab.
                        tabTitles.forEachIndexed { index, title ->
                            Tab(
                                selected = uiState.activeTab == index,
                                onClick = { viewModel.onTabChanged(index) },
                                text = {
                                    Text(
                                        text = title,
                                        fontSize = 13.sp,
                                        fontWeight = if (uiState.activeTab == index) FontWeight.Bold else FontWeight.Medium
                                    )
                                }
                            )
                        }
                    }
                }
            }
        },
        containerColor = Color(0xFFF8FAFC),
        content = { innerPadding ->
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                state = listState,
                contentPadding = PaddingValues(top = 8.dp, bottom = 24.dp)
            ) {
                // 1. Exam Filters Row
                if (uiState.examFilters.isNotEmpty()) {
                    // The whole horizontal row is a single item of the outer LazyColumn. When
                    // examFilters is empty the row is left out entirely, which also removes the
                    // All Exams chip. The subject row then moves up to index 0.
                    item {
                        LazyRow(
                            modifier = Modifier.fillMaxWidth(),
                            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            item {
                                // A null selectedExam means no exam filter. Tapping this chip
                                // sends null back, so exactly this chip is highlighted until an
                                // exam slug is chosen.
                                val isAll = uiState.selectedExam == null
                                FilterChip(
                                    selected = isAll,
                                    onClick = { viewModel.onExamFilterChanged(null) },
                                    label = { Text("All Exams") },
                                    colors = FilterChipDefaults.filterChipColors(
                                        containerColor = Color.White,
                                        labelColor = MaterialTheme.colorScheme.onSurface,
                                        selectedContainerColor = soloBluePrimary,
                                        selectedLabelColor = Color.White
                                    ),
                                    border = FilterChipDefaults.filterChipBorder(
                                        enabled = true,
                                        selected = isAll,
                                        borderColor = if (isAll) soloBluePrimary else soloSurfaceBorder
                                    )
                                )
                            }
                            // Exam chips have no key, so they are tracked by position. Selection
                            // compares the exam slug with selectedExam, so two equal slugs
                            // would both show as selected.
                            items(uiState.examFilters) { exam ->
                                val isSelected = uiState.selectedExam == exam.slug
                                // Tapping an exam chip sends its slug, not its name. The chip then
                                // shows as selected once the view model stores that slug in
                                // selectedExam.
                                FilterChip(
                                    selected = isSelected,
                                    onClick = { viewModel.onExamFilterChanged(exam.slug) },
                                    label = { Text(exam.name) },
                                    colors = FilterChipDefaults.filterChipColors(
                                        containerColor = Color.White,
                                        labelColor = MaterialTheme.colorScheme.onSurface,
                                        selectedContainerColor = soloBluePrimary,
                                        selectedLabelColor = Color.White
                                    ),
                                    border = FilterChipDefaults.filterChipBorder(
                                        enabled = true,
                                        selected = isSelected,
                                        borderColor = if (isSelected) soloBluePrimary else soloSurfaceBorder
                                    )
                                )
                            }
                        }
                    }
                }

                // 2. Subject Categories Row
                if (uiState.subjectFilters.isNotEmpty()) {
                    // Same structure as the exam row, placed after it. For example, with both
                    // filter lists non-empty and an error present, the outer list indices are 0
                    // for exam chips, 1 for subject chips, 2 for the error card, and 3 onward for
                    // tests.
                    item {
                        LazyRow(
                            modifier = Modifier.fillMaxWidth(),
                            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            item {
                                // A null selectedSubject means no subject filter. The exam and
                                // subject selections are held separately in uiState, so choosing
                                // one does not clear the other here.
                                val isAll = uiState.selectedSubject == null
                                FilterChip(
                                    selected = isAll,
                                    onClick = { viewModel.onSubjectFilterChanged(null) },
                                    label = { Text("All Subjects") },
                                    colors = FilterChipDefaults.filterChipColors(
                                        containerColor = Color.White,
                                        labelColor = MaterialTheme.colorScheme.onSurface,
                                        selectedContainerColor = soloBluePrimary,
                                        selectedLabelColor = Color.White
                                    ),
                                    border = FilterChipDefaults.filterChipBorder(
                                        enabled = true,
                                        selected = isAll,
                                        borderColor = if (isAll) soloBluePrimary else soloSurfaceBorder
                                    )
                                )
                            }
                            // Like the exam chips, these carry no key and match on slug. Two
                            // subjects sharing a slug would both highlight, and both would send
                            // the same value.
                            items(uiState.subjectFilters) { subject ->
                                val isSelected = uiState.selectedSubject == subject.slug
                                FilterChip(
                                    selected = isSelected,
                                    onClick = { viewModel.onSubjectFilterChanged(subject.slug) },
                                    label = { Text(subject.name) },
                                    colors = FilterChipDefaults.filterChipColors(
                                        containerColor = Color.White,
                                        labelColor = MaterialTheme.colorScheme.onSurface,
                                        selectedContainerColor = soloBluePrimary,
                                        selectedLabelColor = Color.White
                                    ),
                                    border = FilterChipDefaults.filterChipBorder(
                                        enabled = true,
                                        selected = isSelected,
                                        borderColor = if (isSelected) soloBluePrimary else soloSurfaceBorder
                                    )
                                )
                            }
                        }
                    }
                }

                // 3. Error Card
                if (uiState.errorMessage != null) {
                    // The error card is an extra item shown alongside whatever follows, so a stale
                    // list or the loading indicator can still render beneath it. Retry reloads
                    // through loadTests, as the refresh icon does.
                    item {
                        ErrorCard(
                            errorMessage = uiState.errorMessage!!,
                            onRetry = { viewModel.loadTests() },
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                        )
                    }
                }

                // 4. Main loading / list display
                if (uiState.isLoading || uiState.isSearching) {
                    // isLoading and isSearching are treated alike. The indicator appears only when
                    // there is nothing to show, so a reload keeps the previous tests visible. With
                    // query "algebra", the message reads "Searching tests for 'algebra'...". With
                    // a blank query, the loading text is shown even when only isSearching is set.
                    if (testList.isEmpty()) {
                        item {
                            LoadingState(
                                message = if (uiState.searchQuery.isNotBlank()) "Searching tests for '${uiState.searchQuery}'..." else "Loading tests from Quizhub API..."
                            )
                        }
                    } else {
                        // Keying by item.id lets each card keep its composition state and scroll
                        // anchor when the list reorders. LazyColumn requires unique keys, so two
                        // tests with the same id in displayedTests would make it throw. The unused
                        // index comes from itemsIndexed itself.
                        itemsIndexed(
                            items = testList,
                            key = { _, item -> item.id }
                        ) { index, testItem ->
                            TestListItemCard(
                                test = testItem,
                                onClickDetail = {
                                    onNavigateToTestDetail(testItem.id)
                                },
                                onClickResult = {
                                    onNavigateToResult(testItem.id)
                                },
                                onClickUnlock = {
                                    viewModel.initiatePayKitUnlock(context = null, testId = testItem.id)
                                }
                            )
                        }
                    }
                } else if (testList.isEmpty()) {
                    // Reached only when neither loading nor searching and displayedTests is empty.
                    // The message depends on whether a query is set. Selected chips, tabs or
                    // offline mode do not change the wording.
                    item {
                        EmptyStateCard(
                            title = "No Tests Found",
                            message = if (uiState.searchQuery.isNotBlank()) "No tests matching '${uiState.searchQuery}'. Try another keyword or reset filters." else "There are no tests matching your category selection.",
                            modifier = Modifier.padding(16.dp)
                        )
                    }
                } else {
                    // This block is a copy of the card rendering in the loading branch above, with
                    // the same key and the same three callbacks. Any change to how cards are built
                    // or wired has to be made in both places, or cards will behave differently
                    // depending on whether a load is in progress.
                    itemsIndexed(
                        items = testList,
                        key = { _, item -> item.id }
                    ) { index, testItem ->
                        TestListItemCard(
                            test = testItem,
                            onClickDetail = {
                                onNavigateToTestDetail(testItem.id)
                            },
                            onClickResult = {
                                onNavigateToResult(testItem.id)
                            },
                            onClickUnlock = {
                                viewModel.initiatePayKitUnlock(context = null, testId = testItem.id)
                            }
                        )
                    }
                }
            }
        }
    )
}
