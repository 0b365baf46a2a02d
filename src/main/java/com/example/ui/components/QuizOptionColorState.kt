/*
 * Holds the five Compose colors for one option's border, container, text and badge.
 */
package com.example.ui.components

import androidx.compose.ui.graphics.Color

internal data class QuizOptionColorState(
    val border: Color,
    val container: Color,
    val text: Color,
    val badgeBg: Color,
    val badgeText: Color
)
