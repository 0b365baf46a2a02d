package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.ui.theme.soloRed
import com.example.ui.util.AdMobManager

/**
 * Shown when the free AI uses are spent: the Pro Pass, or a rewarded ad through [AdMobManager]
 * that runs [onRewarded] once it rewards, and otherwise says why it could not show.
 */
@Composable
fun AiQuotaDialog(
    title: String,
    message: String,
    dismissLabel: String,
    onDismiss: () -> Unit,
    onGetProPass: () -> Unit,
    onRewarded: () -> Unit
) {
    val context = LocalContext.current
    var adMessage by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(message)
                adMessage?.let { Text(it, color = soloRed) }
            }
        },
        confirmButton = {
            Button(onClick = {
                onDismiss()
                onGetProPass()
            }) { Text("Get Pro Pass") }
        },
        dismissButton = {
            Row {
                TextButton(onClick = {
                    AdMobManager.showRewardedAd(context, onRewarded = onRewarded, onUnavailable = { adMessage = it })
                }) { Text("Watch ad") }
                TextButton(onClick = onDismiss) { Text(dismissLabel) }
            }
        }
    )
}
