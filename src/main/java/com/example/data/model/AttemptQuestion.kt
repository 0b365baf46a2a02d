/*
 * Holds one question of an attempt, as read by Moshi from JSON where the correct answer may come
 * under any of ten keys and in varied shapes. Computed properties fold those keys into one string:
 * trueOption and correctAnswer each take the first non-null value from their group, and
 * cleanAnswer chains the groups, strips brackets, quotes and short prefixes, and then
 * resolvedCorrectOption maps that to a letter A–E by letter, index or option text.
 * isOptionCorrect, getOptionText and getResolvedCorrectOptionText build on that letter. Every
 * property is recomputed on each read; nothing is cached.
 */
package com.example.data.model

import com.example.data.util.decodeHtml
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The answer keys are typed Any? so that JSON strings, numbers or arrays all parse; id and qno
 * have no defaults, so the generated adapter rejects JSON that lacks them.
 */
@JsonClass(generateAdapter = true)
data class AttemptQuestion(
    @Json(name = "id") val id: Long, // ID is MANDATORY
    @Json(name = "qno") val qno: Int,
    @Json(name = "title") val title: String = "",
    @Json(name = "title_hi") val titleHi: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "description_hi") val descriptionHi: String? = null,
    @Json(name = "title_img") val titleImg: String? = null,
    @Json(name = "desc_img") val descImg: String? = null,
    @Json(name = "section_index") val sectionIndex: Int? = null,
    @Json(name = "section_name") val sectionName: String? = null,
    @Json(name = "user_response") val userResponse: String? = null,
    @Json(name = "option_a") val optionA: String = "",
    @Json(name = "option_a_hi") val optionAHi: String? = null,
    @Json(name = "option_a_img") val optionAImg: String? = null,
    @Json(name = "option_b") val optionB: String = "",
    @Json(name = "option_b_hi") val optionBHi: String? = null,
    @Json(name = "option_b_img") val optionBImg: String? = null,
    @Json(name = "option_c") val optionC: String = "",
    @Json(name = "option_c_hi") val optionCHi: String? = null,
    @Json(name = "option_c_img") val optionCImg: String? = null,
    @Json(name = "option_d") val optionD: String = "",
    @Json(name = "option_d_hi") val optionDHi: String? = null,
    @Json(name = "option_d_img") val optionDImg: String? = null,
    @Json(name = "option_e") val optionE: String? = null,
    @Json(name = "option_e_hi") val optionEHi: String? = null,
    @Json(name = "option_e_img") val optionEImg: String? = null,
    // Supported answer keys
    @Json(name = "correct_answer") val rawCorrectAnswer: Any? = null,
    @Json(name = "true_option") val rawTrueOption: Any? = null,
    @Json(name = "true_answer") val rawTrueAnswer: Any? = null,
    @Json(name = "correct_option") val rawCorrectOption: Any? = null,
    @Json(name = "correct") val rawCorrect: Any? = null,
    @Json(name = "answer") val rawAnswer: Any? = null,
    @Json(name = "ans") val rawAns: Any? = null,
    @Json(name = "right_answer") val rawRightAnswer: Any? = null,
    @Json(name = "right_option") val rawRightOption: Any? = null,
    @Json(name = "correct_opt") val rawCorrectOpt: Any? = null,
    @Json(name = "explanation") val rawExplanation: String? = null,
    @Json(name = "explanation_hi") val explanationHi: String? = null,
    @Json(name = "explanation_img") val explanationImg: String? = null,
    @Json(name = "solution") val rawSolution: String? = null,
    @Json(name = "solution_hi") val rawSolutionHi: String? = null
) {
    // The keys are tried in order true_option, true_answer, right_option, and the first non-null
    // extracted value wins; a blank value is returned as is and hides the later keys.
    val trueOption: String?
        get() = extractAnswerString(rawTrueOption) 
            ?: extractAnswerString(rawTrueAnswer) 
            ?: extractAnswerString(rawRightOption)

    // The same first-non-null rule applies across five keys, so a blank correct_answer hides a
    // filled correct_option.
    val correctAnswer: String?
        get() = extractAnswerString(rawCorrectAnswer)
            ?: extractAnswerString(rawCorrectOption)
            ?: extractAnswerString(rawCorrect)
            ?: extractAnswerString(rawRightAnswer)
            ?: extractAnswerString(rawCorrectOpt)

    // solution is used only when explanation is null or blank; the result is null when both are
    // null or blank.
    val explanation: String?
        get() = rawExplanation?.takeIf { it.isNotBlank() } ?: rawSolution?.takeIf { it.isNotBlank() }

    // Mirrors explanation for the Hindi fields, reading explanationHi and falling back to
    // rawSolutionHi.
    val displayExplanationHi: String?
        get() = explanationHi?.takeIf { it.isNotBlank() } ?: rawSolutionHi?.takeIf { it.isNotBlank() }

    // Unlike the group getters, each step here skips blanks, so a blank true_option falls through
    // to correct_answer, then answer, then ans; null when all are blank.
    val answer: String?
        get() = trueOption?.takeIf { it.isNotBlank() }
            ?: correctAnswer?.takeIf { it.isNotBlank() }
            ?: extractAnswerString(rawAnswer)?.takeIf { it.isNotBlank() }
            ?: extractAnswerString(rawAns)?.takeIf { it.isNotBlank() }

    val cleanAnswer: String
        get() {
            // Unlike answer, this chain does not skip blank values.
            val raw = trueOption ?: correctAnswer ?: extractAnswerString(rawAnswer) ?: extractAnswerString(rawAns) ?: ""
            // Trimming first keeps surrounding spaces from hiding the brackets or quotes checked
            // next.
            var cleaned = raw.trim()

            // Strip array brackets e.g. [A] or ["Option A"]
            if (cleaned.startsWith("[") && cleaned.endsWith("]")) {
                // Only one layer is removed, so "[[A]]" becomes "[A]".
                cleaned = cleaned.substring(1, cleaned.length - 1).trim()
            }
            // Strip single quotes or double quotes wrapped around strings e.g. "B" or 'B'
            if ((cleaned.startsWith("\"") && cleaned.endsWith("\"")) || (cleaned.startsWith("'") && cleaned.endsWith("'"))) {
                // Quotes are checked after brackets, so ["B"] unwraps fully: "[\"B\"]" → "\"B\"" →
                // "B".
                cleaned = cleaned.substring(1, cleaned.length - 1).trim()
            }

            // Check for different mapping formats of options: option_A, option A, optionA, opt_A, opt 1, etc.
            val cleanLower = cleaned.lowercase()
            // Kept so the prefix strip below can be undone when it does not leave a single
            // character.
            val beforePrefix = cleaned
            // The forms with "_" or a space are tested before the bare word so the separator goes
            // too; for example "Option 3" → "3" and "ans_C" → "C".
            if (cleanLower.startsWith("option_")) {
                cleaned = cleaned.substring(7).trim()
            } else if (cleanLower.startsWith("option ")) {
                cleaned = cleaned.substring(7).trim()
            } else if (cleanLower.startsWith("option") && cleanLower.length > 6) {
                // The length check stops a bare "option" from being cut here; it then reaches the
                // "opt" branch, becomes "ion", and is restored below.
                cleaned = cleaned.substring(6).trim()
            } else if (cleanLower.startsWith("opt_")) {
                cleaned = cleaned.substring(4).trim()
            } else if (cleanLower.startsWith("opt ")) {
                cleaned = cleaned.substring(4).trim()
            } else if (cleanLower.startsWith("opt") && cleanLower.length > 3) {
                // "answer" would not reach this branch, but "optics" → "ics" has three characters,
                // so beforePrefix is restored.
                cleaned = cleaned.substring(3).trim()
            } else if (cleanLower.startsWith("ans_")) {
                cleaned = cleaned.substring(4).trim()
            } else if (cleanLower.startsWith("ans ")) {
                cleaned = cleaned.substring(4).trim()
            } else if (cleanLower.startsWith("ans") && cleanLower.length > 3) {
                // "answer" → "wer" is likewise restored because it is not one character.
                cleaned = cleaned.substring(3).trim()
            }
            // A prefix counts only before a single letter or digit, so option text such as
            // "Optics" is kept whole.
            if (cleaned.length != 1) cleaned = beforePrefix

            // The result is a single letter or digit, the unwrapped full text, or "" when no key
            // had a value.
            return cleaned
        }

    /**
     * Resolves the correct option letter (A, B, C, D, E) from the cleaned answer:
     * a letter, a numeric index, or text matching one of the options.
     *
     * Returns "" when the cleaned answer is blank; otherwise falls back to the
     * upper-cased cleaned answer when nothing matches.
     */
    val resolvedCorrectOption: String
        get() {
            val clean = cleanAnswer.trim()
            // Returning "" lets callers such as isOptionCorrect and getResolvedCorrectOptionText
            // test isNotBlank to tell "no answer" apart.
            if (clean.isBlank()) return ""
            
            // 1. Exact letters
            if (clean.equals("a", true)) return "A"
            if (clean.equals("b", true)) return "B"
            if (clean.equals("c", true)) return "C"
            if (clean.equals("d", true)) return "D"
            if (clean.equals("e", true)) return "E"
            
            // 2. Numeric index; both "0" and "1" map to A
            if (clean == "0" || clean == "1") return "A"
            if (clean == "2") return "B"
            if (clean == "3") return "C"
            if (clean == "4") return "D"
            // "6" and higher are not indexes here; they fall through to text matching and, if
            // unmatched, come back as "6".
            if (clean == "5") return "E"
            
            // 3. Option Text matching (handle full text explicitly)
            fun matchesText(optText: String?): Boolean {
                // Blank options never match, so an empty optionE cannot be chosen.
                if (optText.isNullOrBlank()) return false
                // Both the decoded and the raw forms are compared, so "&amp;" in one side still
                // matches "&" in the other.
                val decodedOption = decodeHtml(optText).trim()
                val decodedAnswer = decodeHtml(clean).trim()
                return decodedOption.equals(decodedAnswer, true) || optText.trim().equals(clean, true)
            }
            
            // Letters are tried A to E, English before Hindi within each; if options A and C share
            // the text "Paris", "A" wins.
            if (matchesText(optionA) || matchesText(optionAHi)) return "A"
            if (matchesText(optionB) || matchesText(optionBHi)) return "B"
            if (matchesText(optionC) || matchesText(optionCHi)) return "C"
            if (matchesText(optionD) || matchesText(optionDHi)) return "D"
            if (matchesText(optionE) || matchesText(optionEHi)) return "E"
            
            // The result is not always a letter: an unmatched answer "Paris" comes back as
            // "PARIS".
            return clean.uppercase()
        }

    // The resolved letter is tried first; the checks below repeat the matching against cleanAnswer
    // using texts the caller passes, which may differ from the stored options.
    fun isOptionCorrect(optionKey: String, optionText: String? = null, optionTextHindi: String? = null): Boolean {
        val resolved = resolvedCorrectOption
        if (resolved.isNotBlank() && resolved.equals(optionKey, ignoreCase = true)) {
            return true
        }
                
        // 1. Simple character match
        val clean = cleanAnswer.trim()
        // With no answer at all no option counts as correct, even if the texts passed are blank.
        if (clean.isBlank()) return false
        if (clean.equals(optionKey, ignoreCase = true)) return true
        
        // 2. Numeric mapping
        val numericMatch = when (optionKey.uppercase()) {
            "A" -> "1"
            "B" -> "2"
            "C" -> "3"
            "D" -> "4"
            "E" -> "5"
            else -> ""
        }
        // Indexes are 1-based here, as in resolvedCorrectOption, with "0" also accepted for A on
        // the next check.
        if (numericMatch.isNotBlank() && clean == numericMatch) return true
        
        // Handle "0" index for A
        if (optionKey.equals("A", ignoreCase = true) && clean == "0") return true
        
        // 3. Text matching (decode both to ignore HTML entities!)
        if (!optionText.isNullOrBlank()) {
            val decodedOption = decodeHtml(optionText).trim()
            val decodedAnswer = decodeHtml(clean).trim()
            if (decodedOption.equals(decodedAnswer, ignoreCase = true)) return true
            if (optionText.trim().equals(clean, ignoreCase = true)) return true
        }
        // The Hindi text is compared only after the English text has failed to match.
        if (!optionTextHindi.isNullOrBlank()) {
            val decodedOption = decodeHtml(optionTextHindi).trim()
            val decodedAnswer = decodeHtml(clean).trim()
            if (decodedOption.equals(decodedAnswer, ignoreCase = true)) return true
            if (optionTextHindi.trim().equals(clean, ignoreCase = true)) return true
        }
        
        return false
    }

    // An unknown key gives ""; Hindi text is used only when isHi is set and that option's Hindi
    // value is not blank, otherwise the English text is returned.
    fun getOptionText(optionKey: String, isHi: Boolean = false): String {
        return when (optionKey.uppercase()) {
            "A" -> if (isHi && !optionAHi.isNullOrBlank()) optionAHi else optionA
            "B" -> if (isHi && !optionBHi.isNullOrBlank()) optionBHi else optionB
            "C" -> if (isHi && !optionCHi.isNullOrBlank()) optionCHi else optionC
            "D" -> if (isHi && !optionDHi.isNullOrBlank()) optionDHi else optionD
            "E" -> if (isHi && !optionEHi.isNullOrBlank()) optionEHi else optionE ?: ""
            else -> ""
        }
    }

    // When resolvedCorrectOption falls back to upper-cased text such as "PARIS", getOptionText
    // finds no key and this returns "".
    fun getResolvedCorrectOptionText(isHi: Boolean = false): String {
        val resolved = resolvedCorrectOption
        return if (resolved.isNotBlank()) getOptionText(resolved, isHi) else ""
    }
}
