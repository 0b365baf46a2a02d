/*
 * One option with a key and text, plus optional Hindi text and image URL.
 */
package com.example.ui.components

data class QuizOptionItem(
    val key: String,
    val text: String,
    val textHindi: String? = null,
    val imageUrl: String? = null
)
