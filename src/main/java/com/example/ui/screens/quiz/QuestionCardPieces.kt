package com.example.ui.screens.quiz

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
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
import com.example.data.util.decodeHtml
import com.example.ui.theme.soloEmerald
import com.example.ui.theme.soloRed
import com.example.ui.theme.soloSurfaceBorder

/**
 * Question number inside the status badge of a review card; [index] is the 0-based position of
 * the question, shown as "Q1" for 0. The text colour follows the same precedence as the badge.
 */
@Composable
internal fun StatusBadge(index: Int, isCorrect: Boolean, isAnswered: Boolean) {
    Text(
        text = "Q${index + 1}",
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = when {
            isCorrect -> soloEmerald
            isAnswered -> soloRed
            else -> Color(0xFF64748B)
        },
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * One option row of a review card: the option letter, its HTML-decoded text and, for the user's
 * pick, a "your answer" label. [isCorrect] marks the correct option, [isUserChoice] the pick.
 */
@Composable
internal fun OptionContent(
    key: String,
    isCorrect: Boolean,
    text: String,
    isUserChoice: Boolean,
    showHindi: MutableState<Boolean>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Surface(
            modifier = Modifier.size(24.dp),
            shape = CircleShape,
            color = if (isCorrect) soloEmerald else soloSurfaceBorder
        ) {
            Box(contentAlignment = Alignment.Center) {
                Text(
                    text = key.uppercase(),
                    color = if (isCorrect) Color.White else MaterialTheme.colorScheme.onSurface,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        Spacer(modifier = Modifier.width(10.dp))
        Text(
            text = decodeHtml(text),
            modifier = Modifier.weight(1f),
            fontSize = 13.sp,
            color = MaterialTheme.colorScheme.onSurface,
            lineHeight = 18.sp
        )
        if (isUserChoice) {
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = if (showHindi.value) "आपका उत्तर" else "Your answer",
                color = if (isCorrect) soloEmerald else soloRed,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

/**
 * Correct-answer banner of a review card; the drawing is [AnswerFeedbackContent]'s.
 */
@Composable
internal fun AnswerSummary(
    correctLetter: String,
    correctText: String,
    userSelected: String?,
    isCorrect: Boolean,
    question: AttemptQuestion,
    showHindi: MutableState<Boolean>
) {
    AnswerFeedbackContent(correctLetter, correctText, userSelected, isCorrect, question, showHindi)()
}

/**
 * Explanation block of a review card with its AI breakdown entry; the drawing is
 * [SolutionExplanationContent]'s.
 */
@Composable
internal fun ExplanationBody(
    explanationText: String,
    question: AttemptQuestion,
    viewModel: QuizAttemptViewModel,
    showHindi: MutableState<Boolean>
) {
    SolutionExplanationContent(explanationText, question, viewModel, showHindi)()
}
