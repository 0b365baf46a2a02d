/*
 * Renders question text in one of two ways. FormattedQuestionText asks
 * QuestionContentParser.parseMatchListContent whether the text is a match-list. If it is, it shows
 * an optional formatted title and passes the parsed data to MatchTheFollowingTable; otherwise it
 * shows the whole text through formatHtmlText. The table draws a rounded, bordered card with a
 * tinted header row of two column titles, then one two-column row per parsed entry. No state is
 * held, so every recomposition parses the text again.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.soloBlueContainer
import com.example.ui.theme.soloBluePrimary
import com.example.ui.theme.soloSurfaceBorder

// ─── Match the Following table ───────────────────────────────────────────────

@Composable
fun MatchTheFollowingTable(
    parsed: MatchListParsed,
    modifier: Modifier = Modifier,
    col1Header: String = parsed.list1Header,
    col2Header: String = parsed.list2Header
) {
    // The clip comes before the border and background so that the white fill and the tinted header
    // stay inside the rounded corners.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .border(1.dp, soloSurfaceBorder, RoundedCornerShape(10.dp))
            .background(Color.White)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(soloBlueContainer)
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Both header texts take weight 1f, so they split the width left after the divider and
            // spacer evenly between the two columns.
            Text(col1Header, fontWeight = FontWeight.Bold, fontSize = 13.sp, color = soloBluePrimary, modifier = Modifier.weight(1f))
            Box(Modifier.width(1.dp).height(18.dp).background(soloSurfaceBorder))
            Spacer(Modifier.width(12.dp))
            Text(col2Header, fontWeight = FontWeight.Bold, fontSize = 13.sp, color = soloBluePrimary, modifier = Modifier.weight(1f))
        }

        HorizontalDivider(thickness = 1.dp, color = soloSurfaceBorder)

        // Table body rows
        parsed.rows.forEachIndexed { index, row ->
            val rowBg = if (index % 2 == 1) Color(0xFFF8FAFC) else Color.White
            // Odd indices get the light tint, so rows 0 and 2 are white and row 1 is shaded.
            // IntrinsicSize.Min makes the row as tall as its taller text, which gives the
            // divider's fillMaxHeight a bounded height to fill.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min)
                    .background(rowBg)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = row.col1,
                    modifier = Modifier.weight(1f),
                    fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.onSurface,
                    lineHeight = 18.sp
                )
                // This vertical rule is 1dp wide with 8dp on each side, and it stretches to the
                // row height set by the intrinsic measurement above.
                Box(
                    Modifier
                        .padding(horizontal = 8.dp)
                        .width(1.dp)
                        .fillMaxHeight()
                        .background(soloSurfaceBorder)
                )
                Text(
                    text = row.col2,
                    modifier = Modifier.weight(1f),
                    fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.onSurface,
                    lineHeight = 18.sp
                )
            }
            // Dividers go only between rows, so the last row sits directly on the card border.
            // With three rows, only indices 0 and 1 get one, and an empty row list shows just the
            // header.
            if (index < parsed.rows.size - 1) {
                HorizontalDivider(thickness = 0.5.dp, color = soloSurfaceBorder)
            }
        }
    }
}

// ─── Formatted question text (handles match-list + plain text) ───────────────

/**
 * Renders either:
 * - A plain-text question (HTML formatting stripped)
 * - A match-the-following question (as a table, with an optional title above it)
 *
 * Nothing is rendered for null or blank text.
 */
@Composable
fun FormattedQuestionText(
    text: String?,
    fontSize: TextUnit = 15.sp,
    fontWeight: FontWeight = FontWeight.Normal,
    lineHeight: TextUnit = 22.sp,
    color: Color = MaterialTheme.colorScheme.onSurface,
    modifier: Modifier = Modifier
) {
    // Null or blank input returns before any parsing, so nothing is emitted.
    if (text.isNullOrBlank()) return

    // A null result means the text is not a match-list, and the plain-text branch handles it.
    val matchList = QuestionContentParser.parseMatchListContent(text)
    if (matchList != null) {
        // The caller's modifier wraps the title and table together, while the table itself keeps
        // its default modifier.
        Column(modifier = modifier) {
            // The title uses the same typography parameters as plain text. A blank title skips
            // both the title text and its 10dp spacer.
            if (matchList.title.isNotBlank()) {
                Text(
                    text = QuestionContentParser.formatHtmlText(matchList.title),
                    fontSize = fontSize,
                    fontWeight = fontWeight,
                    lineHeight = lineHeight,
                    color = color
                )
                Spacer(Modifier.height(10.dp))
            }
            // The table takes its column headers from the parsed defaults and uses its own fixed
            // 13sp styling, so fontSize and color do not reach it.
            MatchTheFollowingTable(parsed = matchList)
        }
    } else {
        // Non-match text is formatted through formatHtmlText and drawn as a single Text that takes
        // the caller's modifier.
        Text(
            text = QuestionContentParser.formatHtmlText(text),
            fontSize = fontSize,
            fontWeight = fontWeight,
            lineHeight = lineHeight,
            color = color,
            modifier = modifier
        )
    }
}
