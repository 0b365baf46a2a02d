/*
 * Stateless composable pieces for the purchases screen, with fixed text, sizes and labels, so
 * callers only need to place them.
 */
package com.example.ui.screens.purchases

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.soloBluePrimary

@Composable
fun PurchasesTitle() {
    Text("My Purchases & Orders", fontSize = 18.sp, fontWeight = FontWeight.Bold)
}

@Composable
fun PurchasesBackIcon() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
}

@Composable
fun PurchasesRefreshIcon() {
    Icon(Icons.Filled.Refresh, contentDescription = "Refresh", tint = soloBluePrimary)
}

/**
 * Declared on RowScope so it can only be called inside a Row, such as a button's content lambda,
 * which lays out the icon, gap and label horizontally.
 */
@Composable
fun RowScope.RetryPaymentContent() {
    // The null content description keeps screen readers from announcing the icon, since the text
    // next to it already labels the action.
    Icon(Icons.Filled.Refresh, contentDescription = null, modifier = Modifier.size(14.dp))
    Spacer(modifier = Modifier.width(6.dp))
    Text("Retry Payment", fontSize = 12.sp, fontWeight = FontWeight.Bold)
}
