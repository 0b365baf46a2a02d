/*
 * Renders the solution panel of a reviewed question. It shows a localized title, the explanation
 * passed through decodeHtml, and a pill-shaped button that asks the view model for an AI concept
 * breakdown. The button sends the explanation as received, not the decoded text, together with a
 * title, the question id and the current language flag. showHindi is read at render time for the
 * labels and again at tap time for the request.
 */
package com.example.ui.screens.quiz

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.AttemptQuestion
import com.example.data.util.decodeHtml

/**
 * exp is kept as received, and decodeHtml is applied only to the displayed copy.
 */
internal class SolutionExplanationContent(
    private val exp: String,
    private val question: AttemptQuestion,
    private val viewModel: QuizAttemptViewModel,
    private val showHindi: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            val strTitle = if (showHindi.value) "💡 हल एवं व्याख्या:" else "💡 Solution & Explanation:"
            Text(
            text = strTitle,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            color = Color(0xFF166534),
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
            text = decodeHtml(exp),
            fontSize = 12.sp,
            color = Color(0xFF14532D),
            lineHeight = 18.sp,
            )

            Spacer(modifier = Modifier.height(10.dp))
            // The click handler and the test tag share the surface's modifier, and the tag embeds
            // question.id so each question's button can be found separately, for example
            // quiz_review_ai_breakdown_42 for id 42.
            Surface(
            modifier = Modifier.clickable {
            // Use the Hindi title only when Hindi is shown and one exists
            val targetTitle = if (showHindi.value && !question.titleHi.isNullOrBlank()) question.titleHi else question.title
            // showHindi.value is read inside the click lambda, so the request uses the language
            // active at the moment of the tap rather than at composition.
            viewModel.fetchAiConceptBreakdown(targetTitle, exp, question.id, showHindi.value)
            }.testTag("quiz_review_ai_breakdown_${question.id}"),
            shape = RoundedCornerShape(20.dp),
            color = Color(0xFFF3E8FF),
            border = BorderStroke(1.dp, Color(0xFFDDD6FE)),
            ) {
            // Without a label the surface measures zero and cannot be tapped.
            Text(
            text = if (showHindi.value) "✨ AI से कॉन्सेप्ट समझें" else "✨ AI Concept Breakdown",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            color = Color(0xFF6B21A8),
            )
            }
        }
    }
}
