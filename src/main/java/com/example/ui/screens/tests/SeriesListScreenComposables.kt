package com.example.ui.screens.tests

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.example.ui.theme.soloBluePrimary

/**
 * Each lambda captures nothing and is held in a val, so the same instance is passed on every
 * recomposition instead of a new one.
 */
object SeriesListScreenComposables {
    internal val title: @Composable () -> Unit = {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Theme colors are read when the lambda runs, so they follow whatever
            // MaterialTheme encloses the call site.
            Text("Test Series Packages", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
            Text("Comprehensive assessment bundles for competitive exams", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }

    internal val refreshIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = "Refresh Series",
            tint = soloBluePrimary
        )
    }

    /**
     * Actions run in RowScope, so this button sits in the bar's trailing row.
     */
    internal val refreshAction: @Composable RowScope.() -> Unit = {
        // The click does nothing; no refresh is started here.
        IconButton(onClick = {}, content = refreshIcon)
    }

    /**
     * TopAppBar is marked experimental in Material3, so the opt-in is needed to use it.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    internal val topBar: @Composable () -> Unit = {
        TopAppBar(
            title = title,
            actions = refreshAction,
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Color.White
            )
        )
    }

    internal val searchPlaceholder: @Composable () -> Unit = {
        Text("Search test series...", fontSize = 13.sp)
    }

    /**
     * A null description makes screen readers skip this icon.
     */
    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            tint = soloBluePrimary
        )
    }

    /**
     * Unlike the search icon, this one has a description, so screen readers announce it.
     */
    internal val clearSearchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = "Clear search",
            tint = Color.Gray
        )
    }
}
