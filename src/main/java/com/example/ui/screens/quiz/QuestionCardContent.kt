/*
 * Renders the review card for one quiz question, placed inside a caller's Column: a status row,
 * the question text, colour-coded options, an answer summary banner and an optional explanation
 * block. The caller passes in the verdict (isCorrect, isAnswered), the option triples, the
 * resolved correct letter, the user's chosen key and the correct option's text, and this card only
 * draws them. Two pieces of hoisted state are shared with the caller. showHindi is read throughout
 * to pick each label and text and is passed down to every child composable. reportingQuestionId is
 * only written, when the flag button is tapped.
 */
package com.example.ui.screens.quiz

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import com.example.ui.theme.soloEmerald
import com.example.ui.theme.soloEmeraldContainer
import com.example.ui.theme.soloRed
import com.example.ui.theme.soloRedContainer
import com.example.ui.theme.soloSurfaceBorder

/**
 * Declared on ColumnScope, so it can only be called from inside a Column's content lambda. Every
 * value shown is derived from the parameters and the two MutableState holders; nothing is
 * remembered here, so each recomposition recomputes colours and labels from scratch.
 */
@Composable
internal fun ColumnScope.QuestionCardContent(
    question: AttemptQuestion,
    isCorrect: Boolean,
    isAnswered: Boolean,
    index: Int,
    showHindi: MutableState<Boolean>,
    reportingQuestionId: MutableState<Long?>,
    optionsList: List<Triple<String, String, String>>,
    resolvedCorrectLetter: String,
    chosenKey: String?,
    correctOptionText: String,
    viewModel: QuizAttemptViewModel
) {
                // Single padded column holding the whole card. The children are emitted top to
                // bottom in a fixed order, with explicit Spacers between sections instead of
                // spacedBy, so that the optional description and explanation can drop their own
                // gaps when they are absent.
                Column(
                                                        modifier = Modifier.padding(16.dp),
                                                        verticalArrangement = Arrangement.Top,
                                                        horizontalAlignment = Alignment.Start
                                                    ) {
                                                        // -- Top row: Status badge + Report flag --
                                                        Row(
                                                            modifier = Modifier.fillMaxWidth(),
                                                            horizontalArrangement = Arrangement.SpaceBetween,
                                                            verticalAlignment = Alignment.CenterVertically
                                                        ) {
                                                            // Inner row groups badge and status label on the
                                                            // left, so SpaceBetween in the outer row pushes only
                                                            // the flag button to the far edge.
                                                            Row(
                                                                horizontalArrangement = Arrangement.Start,
                                                                verticalAlignment = Alignment.CenterVertically
                                                            ) {
                                                                // Branch order sets the priority: isCorrect wins
                                                                // over isAnswered, so a correct answer always gets
                                                                // the emerald container. Only a question that is
                                                                // neither correct nor answered falls through to the
                                                                // neutral grey.
                                                                val badgeColor = when {
                                                                    isCorrect -> soloEmeraldContainer
                                                                    isAnswered -> soloRedContainer
                                                                    else -> Color(0xFFF1F5F9)
                                                                }
                                                                Surface(
                                                                    shape = RoundedCornerShape(6.dp),
                                                                    color = badgeColor
                                                                ) {
                                                                    // StatusBadge receives the same index and flags as
                                                                    // the colour choice above, so its content sits on a
                                                                    // background picked by the same rules.
                                                                    StatusBadge(index, isCorrect, isAnswered)
                                                                }

                                                                // Fixed 8dp gap keeps the status label from touching
                                                                // the badge surface.
                                                                Spacer(modifier = Modifier.width(8.dp))

                                                                // Same priority as the badge colour, with each case
                                                                // in two languages. Reading showHindi.value here
                                                                // subscribes this composition to the toggle, so
                                                                // flipping the language re-runs the label choice.
                                                                // Example: answered but wrong with showHindi false
                                                                // gives "✗ Incorrect".
                                                                val statusLabel = when {
                                                                    isCorrect -> if (showHindi.value) "✓ सही उत्तर" else "✓ Correct"
                                                                    isAnswered -> if (showHindi.value) "✗ गलत उत्तर" else "✗ Incorrect"
                                                                    else -> if (showHindi.value) "अनुत्तरित" else "Unanswered"
                                                                }
                                                                // Text colour follows the same three cases: emerald
                                                                // when correct, red when answered wrongly, slate
                                                                // grey when unanswered.
                                                                val statusLabelColor = when {
                                                                    isCorrect -> soloEmerald
                                                                    isAnswered -> soloRed
                                                                    else -> Color(0xFF64748B)
                                                                }
                                                                Text(
                                                                    text = statusLabel,
                                                                    color = statusLabelColor,
                                                                    fontSize = 12.sp,
                                                                    fontWeight = FontWeight.Bold
                                                                )
                                                            }

                                                            // ── Inline Report Flag button ──────────────────────────────────
                                                            IconButton(
                                                                onClick = { reportingQuestionId.value = question.id },
                                                                modifier = Modifier
                                                                    .size(32.dp)
                                                                    .testTag("report_question_review_${question.id}")
                                                            ) {
                                                                // Fixed 16dp icon inside the 32dp button, with a
                                                                // muted tint so the flag stays secondary to the
                                                                // status badge. The content description gives screen
                                                                // readers a label for an otherwise text-less
                                                                // control.
                                                                Icon(
                                                                                            imageVector = Icons.Filled.Flag,
                                                                                            contentDescription = "Report question",
                                                                                            tint = Color(0xFF94A3B8),
                                                                                            modifier = Modifier.size(16.dp)
                                                                                        )
                                                            }
                                                        }

                                                        // Separates the status row from the question title.
                                                        Spacer(modifier = Modifier.height(10.dp))

                                                        // -- Question title --
                                                        val questionTitleText = if (showHindi.value && !question.titleHi.isNullOrBlank()) question.titleHi else question.title
                                                        // The title falls back to the English title whenever
                                                        // Hindi is off or titleHi is null or blank. The
                                                        // chosen string is passed through decodeHtml before
                                                        // display in either language.
                                                        Text(
                                                            text = decodeHtml(questionTitleText),
                                                            fontSize = 14.sp,
                                                            fontWeight = FontWeight.SemiBold,
                                                            color = MaterialTheme.colorScheme.onSurface,
                                                            lineHeight = 20.sp
                                                        )

                                                        // Language choice works as for the title, but the
                                                        // English description itself may be null or blank
                                                        // too.
                                                        val questionDescText = if (showHindi.value && !question.descriptionHi.isNullOrBlank()) question.descriptionHi else question.description
                                                        // When neither language yields text, both the
                                                        // description and its 4dp spacer are skipped, so the
                                                        // title sits directly above the 12dp gap before the
                                                        // options.
                                                        if (!questionDescText.isNullOrBlank()) {
                                                            Spacer(modifier = Modifier.height(4.dp))
                                                            Text(
                                                                text = decodeHtml(questionDescText),
                                                                fontSize = 13.sp,
                                                                color = Color(0xFF64748B),
                                                                lineHeight = 18.sp
                                                            )
                                                        }

                                                        // Fixed gap between the question text and the
                                                        // options column.
                                                        Spacer(modifier = Modifier.height(12.dp))

                                                        // -- Options list: emerald on correct; red tint on wrong chosen --
                                                        Column(
                                                            verticalArrangement = Arrangement.spacedBy(8.dp),
                                                            horizontalAlignment = Alignment.Start
                                                        ) {
                                                            // Each Triple supplies the option key and the
                                                            // display text; the third component is ignored here.
                                                            // An empty list renders an empty options column with
                                                            // no error.
                                                            optionsList.forEach { (optKey, optVal, _) ->
                                                                val isOptCorrect = question.isOptionCorrect(optKey) || optKey.equals(resolvedCorrectLetter, ignoreCase = true)
                                                                // An option counts as the user's pick when its key
                                                                // matches chosenKey ignoring case, so "b" and "B"
                                                                // are treated alike. A null chosenKey, meaning
                                                                // unanswered, marks no option as selected.
                                                                val isOptSelected = chosenKey != null &&
                                                                    (optKey.equals(chosenKey, ignoreCase = true) ||
                                                                     (!question.cleanAnswer.equals(optKey, ignoreCase = true) &&
                                                                      chosenKey.equals(optKey, ignoreCase = true)))

                                                                // The first match wins, so a correct option is
                                                                // always emerald, even when the user picked it. Red
                                                                // applies only to a selected option on a question
                                                                // whose overall verdict is wrong. Example: correct
                                                                // "A", chosen "C": A is emerald, C is red, B and D
                                                                // get the neutral border and background.
                                                                val (borderCol, bgCol) = when {
                                                                    isOptCorrect -> soloEmerald to soloEmeraldContainer
                                                                    isOptSelected && !isCorrect -> soloRed to soloRedContainer
                                                                    else -> soloSurfaceBorder to Color(0xFFF8FAFC)
                                                                }

                                                                // Full-width card per option. The border thickens
                                                                // from 1dp to 1.5dp for any option that is correct
                                                                // or selected, independent of which colour pair was
                                                                // chosen above.
                                                                Surface(
                                                                    modifier = Modifier.fillMaxWidth(),
                                                                    shape = RoundedCornerShape(10.dp),
                                                                    color = bgCol,
                                                                    border = BorderStroke(
                                                                        width = 1.5.dp.takeIf { isOptCorrect || isOptSelected } ?: 1.dp,
                                                                        color = borderCol
                                                                    )
                                                                ) {
                                                                    // The user's pick goes in isUserChoice, so it can
                                                                    // differ from isCorrect on a wrong answer.
                                                                    OptionContent(
                                                                        key = optKey,
                                                                        isCorrect = isOptCorrect,
                                                                        text = optVal,
                                                                        isUserChoice = isOptSelected,
                                                                        showHindi = showHindi
                                                                    )
                                                                }
                                                            }
                                                        }

                                                        // Gap between the last option and the answer summary
                                                        // banner.
                                                        Spacer(modifier = Modifier.height(12.dp))

                                                        // -- Answer Summary: blue banner --
                                                        Surface(
                                                            modifier = Modifier.fillMaxWidth(),
                                                            shape = RoundedCornerShape(10.dp),
                                                            color = Color(0xFFEFF6FF),
                                                            border = BorderStroke(1.dp, Color(0xFFBFDBFE))
                                                        ) {
                                                            // The summary gets the resolved correct letter and
                                                            // text alongside the raw chosenKey, which is null
                                                            // when unanswered, plus the overall verdict. It can
                                                            // therefore show both answers side by side without
                                                            // recomputing which option matched.
                                                            AnswerSummary(
                                                                correctLetter = resolvedCorrectLetter,
                                                                correctText = correctOptionText,
                                                                userSelected = chosenKey,
                                                                isCorrect = isCorrect,
                                                                question = question,
                                                                showHindi = showHindi
                                                            )
                                                        }

                                                        // -- Explanation: green block --
                                                        val explanationText = if (showHindi.value && !question.displayExplanationHi.isNullOrBlank()) {
                                                            // The non-null assertion holds because the condition
                                                            // just checked that displayExplanationHi is neither
                                                            // null nor blank.
                                                            question.displayExplanationHi!!
                                                        } else {
                                                            // With Hindi off, or with no usable Hindi text, the
                                                            // English explanation is preferred. If that is null,
                                                            // the Hindi explanation is used anyway, so Hindi
                                                            // text can appear in English mode. An empty string
                                                            // is the last resort, and it hides the block below.
                                                            question.explanation ?: question.displayExplanationHi ?: ""
                                                        }

                                                        // Both the spacer and the green block are skipped
                                                        // for a blank explanation, so the card ends at the
                                                        // answer summary without a trailing gap.
                                                        if (explanationText.isNotBlank()) {
                                                            Spacer(modifier = Modifier.height(10.dp))
                                                            Surface(
                                                                modifier = Modifier.fillMaxWidth(),
                                                                shape = RoundedCornerShape(10.dp),
                                                                color = Color(0xFFF0FDF4),
                                                                border = BorderStroke(1.dp, Color(0xFFBBF7D0))
                                                            ) {
                                                                // ExplanationBody receives the chosen text plus the
                                                                // question, the view model and the showHindi holder.
                                                                // Any further behaviour tied to the explanation is
                                                                // driven from there rather than from this card.
                                                                ExplanationBody(
                                                                    explanationText = explanationText,
                                                                    question = question,
                                                                    viewModel = viewModel,
                                                                    showHindi = showHindi
                                                                )
                                                            }
                                                        }
                                                    }
}
