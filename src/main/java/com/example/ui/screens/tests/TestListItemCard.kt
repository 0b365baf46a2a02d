/*
 * Renders one catalogue test as a tappable card with badges, title, two lines of figures and a
 * single full-width action. The action is chosen by precedence from the attempt count and the lock
 * flag. The card body and the start button both call onClickDetail, while the result and unlock
 * buttons call their own callbacks, so the caller owns all navigation and the card holds no state.
 * Badge texts and two of the button contents come ready-made from SoloTutesTestCardComposables.
 * The unlock button is built here so its label can carry the price.
 */
package com.example.ui.screens.tests

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.TestItem
import com.example.ui.components.SoloTutesTestCardComposables
import com.example.ui.theme.soloBluePrimary
import com.example.ui.theme.soloEmerald
import com.example.ui.theme.soloRed
import com.example.ui.theme.soloSurfaceBorder

/**
 * One test of the catalogue: its badges, title and figures, and one action. An attempted test
 * offers its result, a locked paid test its unlock, any other test the start (through its detail).
 * Tapping the card opens the detail.
 */
@Composable
fun TestListItemCard(
    test: TestItem,
    onClickDetail: () -> Unit,
    onClickResult: () -> Unit,
    onClickUnlock: () -> Unit
) {
    // Any positive attemptCount counts as attempted. This one flag drives both the attempted badge
    // and the result button, so the two always agree.
    val attempted = test.attemptCount > 0
    // The card's onClick opens the detail for taps outside the button; the button in the last row
    // handles its own taps.
    Card(
        onClick = onClickDetail,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, soloSurfaceBorder)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The attempted badge can sit beside an access badge: an attempted free test shows
                // two emerald badges.
                if (attempted) TestCardBadge(soloEmerald, SoloTutesTestCardComposables.attemptedBadge)
                // Free is checked before userHasAccess, so a free test never shows the unlocked
                // badge. A paid test without access gets no access badge at all.
                if (test.isFree) {
                    TestCardBadge(soloEmerald, SoloTutesTestCardComposables.freeBadge)
                } else if (test.userHasAccess) {
                    TestCardBadge(soloBluePrimary, SoloTutesTestCardComposables.unlockedBadge)
                }
            }
            Text(text = test.title, fontSize = 16.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
            // listOfNotNull drops the null parts, so no stray separator appears. For example, type
            // "Mock", a null exam name and subject "Maths" give "Mock · Maths". If all three are
            // null, the line is empty.
            Text(
                text = listOfNotNull(test.type, test.examName, test.subjectName).joinToString(" · "),
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Text(
                text = "${test.totalQuestions} questions · ${test.duration} min",
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The first true branch wins. An attempted test offers its result even if isLocked is
            // set, and only an unattempted locked test offers the unlock.
            when {
                attempted -> Button(
                    onClick = onClickResult,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = soloEmerald),
                    content = SoloTutesTestCardComposables.checkResultButtonContent
                )
                test.isLocked -> Button(
                    onClick = onClickUnlock,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = soloRed)
                ) {
                    Icon(imageVector = Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(modifier = Modifier.width(8.dp))
                    // A null price leaves the plain "UNLOCK" label. A price of 199 reads "UNLOCK
                    // ₹199", with the value printed exactly as it is held.
                    Text(
                        text = test.price?.let { "UNLOCK ₹$it" } ?: "UNLOCK",
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                else -> Button(
                    onClick = onClickDetail,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = soloBluePrimary),
                    content = SoloTutesTestCardComposables.startTestButtonContent
                )
            }
        }
    }
}

/**
 * The tinted pill a badge text of the card sits on.
 */
@Composable
private fun TestCardBadge(color: Color, content: @Composable () -> Unit) {
    // The badge colour is used at 12% alpha as the pill's fill, so the emerald and blue tints stay
    // light behind their text.
    Surface(shape = RoundedCornerShape(4.dp), color = color.copy(alpha = 0.12f), content = content)
}
