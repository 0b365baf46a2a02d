package com.example.data.model

/**
 * Bilingual text value that may arrive either as a plain string or an object
 * having both English and Hindi copy.
 *
 * Supported wire shapes:
 *   - `"label": "Smart Mirror"`
 *   - `"label": { "en": "Smart Mirror", "hi": "स्मार्ट दर्पण" }`
 */
data class BilingualText(
    val en: String = "",
    val hi: String? = null
) {
    /**
     * Plain-string wire form. hi stays null.
     */
    constructor(singleText: String) : this(en = singleText, hi = null)

    /**
     * Example: en "", hi "x" gives "x". Both empty gives "".
     */
    val primaryText: String
        get() = en.ifBlank { hi.orEmpty() }
}
