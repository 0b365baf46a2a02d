/*
 * Holds composable lambdas for the solo test card's status badges and button contents, kept as
 * vals so callers can pass them straight into content slots. The three badges share padding and 10
 * sp bold text, and differ only in label and color. The two button contents each lay out an 18 dp
 * icon, an 8 dp gap and 13 sp bold white text. No lambda holds state, so they can be used in any
 * order.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.soloBluePrimary
import com.example.ui.theme.soloEmerald

// Shared content for the status badges and action buttons of the solo test card.
internal object SoloTutesTestCardComposables {
  /**
   * The attempted and free badges are both emerald, so only their labels tell them apart.
   */
  internal val attemptedBadge: @Composable () -> Unit = { Text(text = "ATTEMPTED", modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = soloEmerald, fontSize = 10.sp, fontWeight = FontWeight.Bold) }

  internal val freeBadge: @Composable () -> Unit = { Text(text = "FREE", modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = soloEmerald, fontSize = 10.sp, fontWeight = FontWeight.Bold) }

  /**
   * Blue primary sets this badge apart from the two emerald ones.
   */
  internal val unlockedBadge: @Composable () -> Unit = { Text(text = "UNLOCKED", modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = soloBluePrimary, fontSize = 10.sp, fontWeight = FontWeight.Bold) }

  /**
   * The RowScope receiver means this can only be invoked inside a Row scope, such as a Button's
   * content slot. A null contentDescription keeps accessibility services from announcing the icon,
   * since the text beside it carries the label.
   */
  internal val checkResultButtonContent: @Composable RowScope.() -> Unit = { Icon(imageVector = Icons.Filled.Assessment, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "CHECK RESULT", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold) }

  /**
   * Uses the same layout as the check-result content; only the icon and the label differ.
   */
  internal val startTestButtonContent: @Composable RowScope.() -> Unit = { Icon(imageVector = Icons.Filled.PlayArrow, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "START TEST", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold) }
}
