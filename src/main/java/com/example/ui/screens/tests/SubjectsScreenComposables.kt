/*
 * Keeps small composable lambdas as top-level values, a bold title, back, refresh, search and
 * clear icons and a search placeholder, so callers can pass them straight into Compose slot
 * parameters.
 */
package com.example.ui.screens.tests

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.example.ui.theme.soloBluePrimary

internal val subjectsTitle: @Composable () -> Unit = {
    Text(
        text = "Subjects & Topics",
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * The auto-mirrored arrow flips direction in right-to-left layouts.
 */
internal val backIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
}

/**
 * Tinted with the theme's blue so it matches the search icon.
 */
internal val refreshIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Refresh, contentDescription = "Refresh", tint = soloBluePrimary)
}

internal val searchPlaceholder: @Composable () -> Unit = {
    Text("Search subjects (e.g. Mathematics, Polity, History)...", fontSize = 13.sp)
}

/**
 * A null content description marks the icon as decorative, so accessibility services skip it.
 */
internal val searchIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Search, contentDescription = null, tint = soloBluePrimary)
}

/**
 * Gray tint sets it apart from the blue icons.
 */
internal val clearIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Clear, contentDescription = "Clear", tint = Color.Gray)
}
