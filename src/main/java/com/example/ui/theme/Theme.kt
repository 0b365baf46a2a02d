package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// The app's palette: blue for actions, emerald for correct or open, red for wrong or locked.
val soloBackground = Color(0xFFF6F8FC)
val soloBluePrimary = Color(0xFF1E5BD8)
val soloBlueContainer = Color(0xFFDCE7FB)
val soloSurfaceBorder = Color(0xFFD5DCE8)
val soloEmerald = Color(0xFF0F9D6B)
val soloEmeraldContainer = Color(0xFFD6F5E8)
val soloRed = Color(0xFFD93838)
val soloRedContainer = Color(0xFFFBE0E0)

/**
 * Material3 light theme in the app's palette.
 */
@Composable
fun SoloTutesTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = soloBluePrimary,
            primaryContainer = soloBlueContainer,
            secondary = soloEmerald,
            secondaryContainer = soloEmeraldContainer,
            error = soloRed,
            errorContainer = soloRedContainer,
            background = soloBackground,
            outline = soloSurfaceBorder
        ),
        content = content
    )
}
