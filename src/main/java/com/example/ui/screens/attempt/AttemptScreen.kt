package com.example.ui.screens.attempt

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.model.AttemptQuestion
import com.example.data.model.ReportQuestionResponse
import com.example.data.repository.Resource
import com.example.data.util.decodeHtml
import com.example.ui.components.ErrorCard
import com.example.ui.components.FormattedQuestionText
import com.example.ui.components.LoadingState
import com.example.ui.components.SoloScreen
import com.example.ui.theme.soloEmerald
import com.example.ui.theme.soloRed
import kotlinx.coroutines.launch

/**
 * A test attempt: sections, the current question in the chosen language, answer / clear / mark
 * for review, the palette, the timer, submit and question reports; or the already-attempted and
 * paywall states that stand in for it.
 */
@Composable
fun AttemptScreen(
    testId: Long,
    attemptId: Long?,
    viewModel: AttemptViewModel,
    onBack: () -> Unit,
    onSubmitted: (sessionId: Long) -> Unit,
    onOpenResult: (sessionId: Long) -> Unit,
    onUnlock: (testId: Long) -> Unit
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    var reportingQuestionId by remember { mutableStateOf<Long?>(null) }
    LaunchedEffect(testId, attemptId) { viewModel.initializeTest(testId, attemptId) }
    // The result is read by the session that was submitted, which is the one the screen holds.
    LaunchedEffect(state.submittedResult) {
        val sessionId = state.sessionId
        if (state.submittedResult != null && sessionId != null) onSubmitted(sessionId)
    }

    SoloScreen(
        title = state.testTitle,
        onBack = onBack,
        actions = {
            if (state.allQuestions.isNotEmpty()) {
                Text("%02d:%02d".format(state.timeRemainingSeconds / 60, state.timeRemainingSeconds % 60), fontWeight = FontWeight.Bold)
                TextButton(onClick = viewModel::toggleLanguage) { Text(state.selectedLanguage) }
            }
        }
    ) { padding ->
        val question = state.currentQuestion
        Column(
            Modifier.padding(padding).padding(16.dp).fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            when {
                state.isLoading -> LoadingState("Starting the test…")
                state.isAlreadyAttempted -> Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("You have already attempted this test.", fontWeight = FontWeight.Bold)
                        state.existingResultSessionId?.let { sessionId ->
                            Button(onClick = { onOpenResult(sessionId) }) { Text("View result") }
                        }
                    }
                }
                state.isPaywallLocked -> Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("This test is locked", fontWeight = FontWeight.Bold)
                        state.errorMessage?.let { Text(it) }
                        Button(onClick = { onUnlock(testId) }) { Text("Unlock test") }
                    }
                }
                question == null -> state.errorMessage?.let { ErrorCard(errorMessage = it, onRetry = { viewModel.initializeTest(testId, attemptId) }) }
                else -> {
                    if (state.sections.isNotEmpty()) {
                        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            state.sections.forEachIndexed { idx, section ->
                                FilterChip(
                                    selected = idx == state.selectedSectionIndex,
                                    onClick = { viewModel.selectSection(idx) },
                                    label = { Text(section.name) }
                                )
                            }
                        }
                    }
                    Text(
                        "Answered ${state.answeredCount} · Marked ${state.markedForReviewCount} · Unanswered ${state.unansweredCount}",
                        style = MaterialTheme.typography.bodySmall
                    )
                    if (state.showPaletteSheet) QuestionPalette(state, viewModel)
                    Column(
                        Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        QuestionBody(question, state, viewModel)
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            if (question.id in state.selectedResponses) {
                                TextButton(onClick = viewModel::clearResponse) { Text("Clear response") }
                            }
                            TextButton(onClick = viewModel::toggleMarkForReview) {
                                Text(if (question.id in state.markedForReview) "Unmark review" else "Mark for review")
                            }
                            TextButton(onClick = { reportingQuestionId = question.id }) { Text("Report question") }
                        }
                        if (reportingQuestionId == question.id) {
                            ReportQuestionForm(
                                onSend = { issueType, description -> viewModel.reportQuestion(question.id, issueType, description) },
                                onClose = { reportingQuestionId = null }
                            )
                        }
                        if (state.isSubmitting) Text(if (state.isTimerExpired) "Time is up. Submitting…" else "Submitting…")
                        state.errorMessage?.let { Text(it, color = soloRed) }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedButton(onClick = viewModel::prevQuestion, modifier = Modifier.weight(1f)) { Text("Previous") }
                        OutlinedButton(onClick = { viewModel.togglePaletteSheet(!state.showPaletteSheet) }, modifier = Modifier.weight(1f)) {
                            Text("Palette")
                        }
                        OutlinedButton(onClick = viewModel::nextQuestion, modifier = Modifier.weight(1f)) { Text("Next") }
                    }
                    Button(
                        onClick = { viewModel.showSubmitDialog(true) },
                        enabled = !state.isSubmitting,
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Submit test") }
                }
            }
        }
    }

    if (state.showSubmitDialog) {
        AlertDialog(
            onDismissRequest = { viewModel.showSubmitDialog(false) },
            title = { Text("Submit the test?") },
            text = {
                Text("Answered ${state.answeredCount} of ${state.totalQuestions}, ${state.unansweredCount} unanswered, ${state.markedForReviewCount} marked for review.")
            },
            confirmButton = { Button(onClick = viewModel::submitExam) { Text("Submit") } },
            dismissButton = { TextButton(onClick = { viewModel.showSubmitDialog(false) }) { Text("Cancel") } }
        )
    }
}

/**
 * The current question's number, text and options in the chosen language: English, Hindi, or both
 * ("BILINGUAL"), where a missing Hindi text shows the English one.
 */
@Composable
private fun QuestionBody(question: AttemptQuestion, state: AttemptUiState, viewModel: AttemptViewModel) {
    val language = state.selectedLanguage
    val chosen = state.selectedResponses[question.id]
    Text("Question ${question.qno} of ${state.totalQuestions}" + (question.sectionName?.let { " · $it" } ?: ""), fontWeight = FontWeight.Bold)
    if (language != "HI") FormattedQuestionText(question.title)
    if (language != "EN") FormattedQuestionText(question.titleHi?.takeIf { it.isNotBlank() } ?: question.title.takeIf { language == "HI" })
    listOf("A", "B", "C", "D", "E").filter { question.getOptionText(it).isNotBlank() }.forEach { key ->
        val english = question.getOptionText(key)
        val hindi = question.getOptionText(key, isHi = true)
        val label = when (language) {
            "EN" -> english
            "HI" -> hindi
            else -> if (hindi != english) "$english / $hindi" else english
        }
        OutlinedCard(Modifier.fillMaxWidth().clickable { viewModel.selectOption(key) }) {
            Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                RadioButton(selected = chosen == key, onClick = null)
                Text("$key. ${decodeHtml(label)}")
            }
        }
    }
}

/**
 * Every question by number, marked ✓ when answered and ★ when marked for review; a tap opens it.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun QuestionPalette(state: AttemptUiState, viewModel: AttemptViewModel) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        state.allQuestions.forEach { q ->
            val marks = (if (q.id in state.selectedResponses) " ✓" else "") + (if (q.id in state.markedForReview) " ★" else "")
            FilterChip(
                selected = q.id == state.currentQuestion?.id,
                onClick = { viewModel.goToQuestion(q.qno) },
                label = { Text("Q${q.qno}$marks") }
            )
        }
    }
}

/**
 * Sends a report about one question with an issue type and a description, and shows the reply.
 * It sits in the screen rather than in a dialog, which keeps the text field in the screen's window.
 */
@Composable
fun ReportQuestionForm(
    onSend: suspend (issueType: String, description: String) -> Resource<ReportQuestionResponse>,
    onClose: () -> Unit
) {
    val scope = rememberCoroutineScope()
    val issueTypes = listOf("wrong_answer" to "Wrong answer", "typo" to "Typo", "other" to "Other")
    var issueType by remember { mutableStateOf("wrong_answer") }
    var description by remember { mutableStateOf("") }
    var reply by remember { mutableStateOf<Resource<ReportQuestionResponse>?>(null) }
    OutlinedCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("What is wrong with this question?", fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                issueTypes.forEach { (value, label) ->
                    FilterChip(selected = issueType == value, onClick = { issueType = value }, label = { Text(label) })
                }
            }
            OutlinedTextField(value = description, onValueChange = { description = it }, label = { Text("Description") }, modifier = Modifier.fillMaxWidth())
            when (val r = reply) {
                is Resource.Success -> Text(r.data.message ?: "Report sent.", color = soloEmerald)
                is Resource.Error -> Text(r.message, color = soloRed)
                else -> {}
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(
                    enabled = reply !is Resource.Success,
                    onClick = { scope.launch { reply = onSend(issueType, description) } }
                ) { Text("Send") }
                TextButton(onClick = onClose) { Text("Close") }
            }
        }
    }
}
