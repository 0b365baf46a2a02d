/*
 * Lists two view modes, FLASHCARD and NORMAL_LIST, and holds no other data.
 */
package com.example.data.model

enum class OneLinerViewMode {
    FLASHCARD,
    NORMAL_LIST
}
