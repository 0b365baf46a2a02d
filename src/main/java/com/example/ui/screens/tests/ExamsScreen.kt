/*
 * Loads the exam filter terms from TestRepository once when the screen enters composition and
 * lists them as TermCards that pass each term's slug to onOpenExam. Null in the produced state
 * means still loading. A failed load is turned into an empty list, so it shows the empty card and
 * offers no retry.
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.TaxonomyTerm
import com.example.data.repository.Resource
import com.example.data.repository.TestRepository
import com.example.ui.components.EmptyStateCard
import com.example.ui.components.LoadingState
import com.example.ui.components.SoloScreen

/**
 * The exam terms of the catalogue; tapping one opens the tests of that exam by its slug.
 */
@Composable
fun ExamsScreen(
    testRepository: TestRepository,
    onBack: () -> Unit,
    onOpenExam: (slug: String) -> Unit
) {
    val exams by produceState<List<TaxonomyTerm>?>(null) {
        // Anything but Resource.Success makes the safe cast yield null, which orEmpty turns into
        // an empty list.
        value = (testRepository.getFilterTerms("exam") as? Resource.Success)?.data.orEmpty()
    }
    SoloScreen(title = "Exams", onBack = onBack) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxWidth(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Copying the delegated value into a local lets the null check smart-cast list for the
            // branches below.
            val list = exams
            when {
                list == null -> item { LoadingState(message = "Loading exams...") }
                list.isEmpty() -> item { EmptyStateCard(title = "No Exams Found", message = "No exams are listed yet.") }
                else -> items(list, key = { it.id }) { exam ->
                    TermCard(exam) { onOpenExam(exam.slug) }
                }
            }
        }
    }
}

/**
 * A filter term with its test count, opening its tests when tapped.
 */
@Composable
internal fun TermCard(term: TaxonomyTerm, onClick: () -> Unit) {
    // Shared with SubjectsScreen; giving the Card the onClick makes the whole card the tap target.
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Text(term.name, fontWeight = FontWeight.Bold)
            // A null count hides the line; a count of 3 shows "3 tests".
            term.count?.let { Text("$it tests") }
        }
    }
}
