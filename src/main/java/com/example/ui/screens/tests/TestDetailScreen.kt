/*
 * Shows one test from TestViewModel's state: its details, the access badge with a start or unlock
 * button, the reviews with a form to add one, and the revision notes. Entering the screen or
 * changing testId loads the detail through the view model and fetches the notes into locally
 * produced state. Rating and review text live in saveable local state. Until the detail is in
 * state, only the error card and loading row are built, so reviews and notes wait for it.
 */
package com.example.ui.screens.tests

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.model.RevisionNotesResponse
import com.example.data.repository.Resource
import com.example.ui.components.ErrorCard
import com.example.ui.components.LoadingState
import com.example.ui.components.SoloScreen
import com.example.ui.theme.soloBluePrimary
import com.example.ui.theme.soloEmerald
import com.example.ui.theme.soloRed

/**
 * One test: its details, the access verdict with its action (start, or unlock when the paywall
 * shows), the reviews with a form to review it, and the revision notes.
 */
@Composable
fun TestDetailScreen(
    viewModel: TestViewModel,
    testId: Long,
    onBack: () -> Unit,
    onStart: (testId: Long) -> Unit,
    onUnlock: (testId: Long) -> Unit
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on testId, so the detail reloads for a new id but not on recomposition; the error
    // card's retry calls the same load.
    LaunchedEffect(testId) { viewModel.loadTestDetail(testId) }
    // Unlike the list screens, nothing resets this to Loading, and produceState holds its value
    // across key changes, so a new testId shows the old notes until the new ones arrive.
    val notes by produceState<Resource<RevisionNotesResponse>>(Resource.Loading, testId) {
        value = viewModel.getTestRevisionNotes(testId)
    }
    // The form starts at 5 stars; both values survive configuration changes, and the rating is not
    // reset after a submit.
    var rating by rememberSaveable { mutableIntStateOf(5) }
    var reviewText by rememberSaveable { mutableStateOf("") }
    val test = state.selectedTestDetail

    SoloScreen(title = "Test details", onBack = onBack) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxWidth(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The error card sits above everything else, and its retry reloads only the detail,
            // not the notes or the reviews.
            state.errorMessage?.let { message ->
                item { ErrorCard(errorMessage = message, onRetry = { viewModel.loadTestDetail(testId) }) }
            }
            if (test == null) {
                if (state.isLoadingDetail) item { LoadingState(message = "Loading test details...") }
                // Leaving the builder early drops every later item, so reviews, the form and the
                // notes appear only once a detail exists.
                return@LazyColumn
            }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(test.title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                    // Missing parts are dropped before joining, e.g. type "Mock", no exam, subject
                    // "Physics" and no series give "Mock · Physics".
                    Text(listOfNotNull(test.type, test.examName, test.subjectName, test.seriesName).joinToString(" · "))
                    // A price of 199 adds " · ₹199"; with no price the line ends at the duration.
                    Text("${test.totalQuestions} questions · ${test.duration} min" + (test.price?.let { " · ₹$it" } ?: ""))
                    test.excerpt?.let { Text(it) }
                    test.instructions?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    state.selectedTestAccess?.let { access ->
                        Text(access.badgeText, color = if (access.hasAccess) soloEmerald else soloRed, fontWeight = FontWeight.Bold)
                        // With access the button starts the test; without it, the button unlocks
                        // only when the paywall shows, and otherwise the tap does nothing while
                        // the action text still shows.
                        Button(
                            onClick = { if (access.hasAccess) onStart(test.id) else if (access.showPaywall) onUnlock(test.id) },
                            modifier = Modifier.fillMaxWidth()
                        ) { Text(access.actionText) }
                    }
                }
            }
            item {
                Column {
                    Text("Reviews", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    // %.1f and %d format with the default locale, e.g. 4.25 and 8 give "Rated 4.3
                    // from 8 reviews" where the decimal mark is a dot; averageRating must be a
                    // floating value and reviewCount an integer for the format to succeed.
                    Text("Rated %.1f from %d reviews".format(state.averageRating, state.reviewCount))
                }
            }
            items(state.reviews) { review ->
                Column {
                    // A review without a user name is shown as "Student", and blank review text is
                    // hidden on the next line.
                    Text("${review.userName ?: "Student"} · ${review.rating}/5", fontWeight = FontWeight.Bold)
                    review.reviewText?.takeIf { it.isNotBlank() }?.let { Text(it) }
                }
            }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("Your rating", fontWeight = FontWeight.Bold)
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        (1..5).forEach { n ->
                            FilterChip(selected = rating == n, onClick = { rating = n }, label = { Text("$n★") })
                        }
                    }
                    OutlinedTextField(
                        value = reviewText,
                        onValueChange = { reviewText = it },
                        label = { Text("Your review") },
                        modifier = Modifier.fillMaxWidth()
                    )
                    // The trailing lambda runs when submitReview calls it back; it clears the text
                    // and fetches this test's reviews again. The button is disabled while
                    // isSubmittingReview is true, so taps are ignored while a submit is under way.
                    Button(
                        onClick = {
                            viewModel.submitReview("test", test.id, rating, reviewText) {
                                reviewText = ""
                                viewModel.fetchReviews("test", test.id)
                            }
                        },
                        enabled = !state.isSubmittingReview,
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Submit review") }
                    state.reviewSubmittedMessage?.let { Text(it, color = soloBluePrimary) }
                }
            }
            item { Text("Revision notes", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold) }
            // A notes error shows as plain red text with no retry; the notes load again only when
            // testId changes or the screen enters composition again.
            when (val result = notes) {
                Resource.Loading -> item { LoadingState(message = "Loading revision notes...") }
                is Resource.Error -> item { Text(result.message, color = soloRed) }
                is Resource.Success -> {
                    // An empty notes list shows this line, and the items call below then adds
                    // nothing.
                    if (result.data.notes.isEmpty()) item { Text("No revision notes for this test.") }
                    items(result.data.notes) { note ->
                        Card(Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(12.dp)) {
                                Text(note.keyConcept, fontWeight = FontWeight.Bold)
                                Text(note.correctFact, color = soloEmerald)
                                Text(note.takeaway)
                            }
                        }
                    }
                }
            }
        }
    }
}
