/*
 * Turns loosely typed decoded values into a flag or a single trimmed answer string;
 * extractAnswerString uses isTruthy to pick a map entry.
 */
package com.example.data.model

fun isTruthy(value: Any?): Boolean {
    if (value == null) return false
    if (value is Boolean) return value
    // Fractions are truncated first, so 1.5 counts as true while 0 and 2 do not.
    if (value is Number) return value.toInt() == 1
    if (value is String) {
        return value.equals("true", true) || value.equals("1", true) || 
               value.equals("active", true) || value.equals("yes", true) ||
               value.equals("success", true)
    }
    return false
}

fun extractAnswerString(value: Any?): String? {
    if (value == null) return null
    
    if (value is String) {
        val trimmed = value.trim()
        return if (trimmed.isBlank()) null else trimmed
    }
    if (value is Number) {
        val double = value.toDouble()
        // Whole values drop the decimal part: 3.0 gives "3", 2.5 stays "2.5".
        return if (double == double.toLong().toDouble()) double.toLong().toString() else value.toString()
    }
    if (value is List<*>) {
        // Only the first non-null element is tried; if it yields null the result is null even when
        // later elements have text.
        return value.firstOrNull { it != null }?.let { extractAnswerString(it) }
    }
    if (value is Map<*, *>) {
        // Try to find a choice that is explicitly marked as true/active
        val trueChoice = value.entries.firstOrNull { isTruthy(it.value) }?.key
        if (trueChoice != null) {
            extractAnswerString(trueChoice)?.let { return it }
        }
        // Otherwise get the first key
        val firstKey = value.keys.firstOrNull()
        return firstKey?.let { extractAnswerString(it) }
    }
    
    val fallback = value.toString().trim()
    return if (fallback.isBlank()) null else fallback
}
