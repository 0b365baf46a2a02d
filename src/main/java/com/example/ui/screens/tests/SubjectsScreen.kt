/*
 * Loads the subject filter terms, filters them on the device by a saveable search text, and lists
 * them as TermCards that pass each slug to onOpenSubject. Null means loading: a refresh resets the
 * state to null before fetching again. A failed fetch becomes an empty list, so errors appear as
 * the empty card.
 */
package com.example.ui.screens.tests

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.model.TaxonomyTerm
import com.example.data.repository.Resource
import com.example.data.repository.TestRepository
import com.example.ui.components.EmptyStateCard
import com.example.ui.components.LoadingState

/**
 * The subject terms of the catalogue, searched by name on the device; tapping one opens the
 * tests of that subject by its slug. Refresh loads the terms again.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SubjectsScreen(
    testRepository: TestRepository,
    onBack: () -> Unit,
    onOpenSubject: (slug: String) -> Unit
) {
    var reloads by rememberSaveable { mutableIntStateOf(0) }
    var query by rememberSaveable { mutableStateOf("") }
    // Keyed only on the reload counter, so typing in the search field filters the loaded list and
    // never refetches.
    val subjects by produceState<List<TaxonomyTerm>?>(null, reloads) {
        // produceState keeps its value across key changes, so this reset is what brings the
        // loading row back during a refresh.
        value = null
        value = (testRepository.getFilterTerms("subject") as? Resource.Success)?.data.orEmpty()
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = subjectsTitle,
                navigationIcon = { IconButton(onClick = onBack, content = backIcon) },
                actions = { IconButton(onClick = { reloads++ }, content = refreshIcon) }
            )
        }
    ) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxWidth(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Always the first item, so the search field stays visible while the terms load.
            item {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    placeholder = searchPlaceholder,
                    leadingIcon = searchIcon,
                    trailingIcon = if (query.isNotEmpty()) {
                        { IconButton(onClick = { query = "" }, content = clearIcon) }
                    } else null,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // A null list stays null through the safe call, keeping the loading branch; the
            // trimmed query matches case-insensitively anywhere in the name.
            val list = subjects?.filter { it.name.contains(query.trim(), ignoreCase = true) }
            when {
                list == null -> item { LoadingState(message = "Loading subjects...") }
                // A blank query filters nothing out, so the empty card says nothing is listed;
                // otherwise it echoes the raw query, e.g. "No subject matches 'bio'."
                list.isEmpty() -> item {
                    EmptyStateCard(
                        title = "No Subjects Found",
                        message = if (query.isBlank()) "No subjects are listed yet." else "No subject matches '$query'."
                    )
                }
                else -> items(list, key = { it.id }) { subject ->
                    TermCard(subject) { onOpenSubject(subject.slug) }
                }
            }
        }
    }
}
