/*
 * Renders a quiz question's answer feedback as a callable composable. It always shows a bold line
 * naming the correct option, and adds a red line naming the chosen option when that choice was
 * wrong. The chosen option's text is the only value looked up from the question at render time.
 * Labels switch between English and Hindi by reading showHindi, so toggling that state recomposes
 * the block.
 */
package com.example.ui.screens.quiz

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.AttemptQuestion
import com.example.ui.theme.soloRed

/**
 * The correct letter and its text are shown as given, while chosenKey is uppercased here, so
 * callers may pass it in either case.
 */
internal class AnswerFeedbackContent(
    private val resolvedCorrectLetter: String,
    private val correctOptionText: String,
    private val chosenKey: String?,
    private val isCorrect: Boolean,
    private val question: AttemptQuestion,
    private val showHindi: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            val strLbl = if (showHindi.value) "सही उत्तर: विकल्प " else "Correct Answer: Option "
            // With letter B and text Paris this reads "✓ Correct Answer: Option B — Paris", and a
            // blank text drops the dash part entirely.
            Text(
            text = "✓ $strLbl$resolvedCorrectLetter${if (correctOptionText.isNotBlank()) " — $correctOptionText" else ""}",
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            color = Color(0xFF1E40AF),
            )

            // Only a wrong, actually chosen answer gets its own line
            if (chosenKey != null && !isCorrect) {
            Spacer(modifier = Modifier.height(4.dp))
            // The key is uppercased for both the lookup and the label, so a chosen b is shown as
            // Option B.
            val selText = question.getOptionText(chosenKey.uppercase(), showHindi.value)
            val strLblMine = if (showHindi.value) "आपने चुना: विकल्प " else "You Selected: Option "
            Text(
            text = "✗ $strLblMine${chosenKey.uppercase()}${if (selText.isNotBlank()) " — $selText" else ""}",
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            color = soloRed,
            )
            }
        }
    }
}
