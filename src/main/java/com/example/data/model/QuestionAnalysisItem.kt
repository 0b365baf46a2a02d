/*
 * Holds one question from an analysis report as decoded by Moshi. Many fields are nullable because
 * the same value can arrive under several JSON keys and, for answers, as any JSON type. Computed
 * properties merge those keys into non-null values, then reduce both the correct answer and the
 * user's response to option letters A to E: correctAnswer or trueOption feeds cleanAnswer and then
 * resolvedCorrectOption, while response feeds cleanResponse and then resolvedUserOption. isCorrect
 * compares the two letters, and getOptionText turns a letter back into English or Hindi text;
 * every property is recomputed on each read.
 */
package com.example.data.model

import com.example.data.util.decodeHtml
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Locale

// Analysis report question item
@JsonClass(generateAdapter = true)
data class QuestionAnalysisItem(
    @Json(name = "que_id") val rawQueId: Long? = null,
    @Json(name = "id") val rawId: Long? = null,
    @Json(name = "question_id") val rawQuestionId: Long? = null,

    @Json(name = "qno") val rawQno: Int? = null,

    @Json(name = "title") val rawTitle: String? = null,
    @Json(name = "title_hi") val titleHi: String? = null,
    
    @Json(name = "description") val description: String? = null,
    @Json(name = "description_hi") val descriptionHi: String? = null,

    @Json(name = "title_img") val titleImg: String? = null,
    @Json(name = "desc_img") val descImg: String? = null,

    @Json(name = "option_a") val rawOptionA: String? = null,
    @Json(name = "option_a_hi") val optionAHi: String? = null,
    @Json(name = "option_a_img") val optionAImg: String? = null,

    @Json(name = "option_b") val rawOptionB: String? = null,
    @Json(name = "option_b_hi") val optionBHi: String? = null,
    @Json(name = "option_b_img") val optionBImg: String? = null,

    @Json(name = "option_c") val rawOptionC: String? = null,
    @Json(name = "option_c_hi") val optionCHi: String? = null,
    @Json(name = "option_c_img") val optionCImg: String? = null,

    @Json(name = "option_d") val rawOptionD: String? = null,
    @Json(name = "option_d_hi") val optionDHi: String? = null,
    @Json(name = "option_d_img") val optionDImg: String? = null,

    @Json(name = "option_e") val optionE: String? = null,
    @Json(name = "option_e_hi") val optionEHi: String? = null,
    @Json(name = "option_e_img") val optionEImg: String? = null,

    @Json(name = "true_option") val rawTrueOption: Any? = null,
    @Json(name = "response") val rawResponse: Any? = null,
    @Json(name = "selected_option") val rawSelectedOption: Any? = null,
    @Json(name = "correct_answer") val rawCorrectAnswer: Any? = null,
    @Json(name = "answer") val rawAnswer: Any? = null,
    @Json(name = "ans") val rawAns: Any? = null,
    @Json(name = "correct") val rawCorrect: Any? = null,
    @Json(name = "right_answer") val rawRightAnswer: Any? = null,

    @Json(name = "is_answered") val rawIsAnswered: Any? = null,
    @Json(name = "is_correct") val rawIsCorrect: Any? = null,

    @Json(name = "explanation") val rawExplanation: String? = null,
    @Json(name = "explanation_hi") val explanationHi: String? = null,
    @Json(name = "explanation_img") val explanationImg: String? = null,

    @Json(name = "solution") val rawSolution: String? = null,
    @Json(name = "solution_hi") val rawSolutionHi: String? = null,

    @Json(name = "section_index") val sectionIndex: Int? = null,
    @Json(name = "section_name") val sectionName: String? = null
) {
    // The first non-null id key wins in the order que_id, id, question_id; with none present the
    // id is 0, so several such items can share 0.
    val queId: Long get() = rawQueId ?: rawId ?: rawQuestionId ?: 0L
    val id: Long get() = queId
    // A missing qno reads as 1.
    val qno: Int get() = rawQno ?: 1
    val title: String get() = rawTitle ?: ""
    val optionA: String get() = rawOptionA ?: ""
    val optionB: String get() = rawOptionB ?: ""
    val optionC: String get() = rawOptionC ?: ""
    val optionD: String get() = rawOptionD ?: ""
    // Blank explanation text is skipped like null, so "  " with solution "See notes" gives "See
    // notes"; the result is null only if both are missing or blank.
    val explanation: String? get() = rawExplanation?.takeIf { it.isNotBlank() } ?: rawSolution?.takeIf { it.isNotBlank() }

    val displayExplanationHi: String?
        get() {
            // Same rule as explanation, applied to the Hindi explanation and Hindi solution.
            return explanationHi?.takeIf { it.isNotBlank() } ?: rawSolutionHi?.takeIf { it.isNotBlank() }
        }

    // Extract correct answer string robustly from multiple possible keys and types
    val trueOption: String
        get() {
            // Each key is passed through extractAnswerString and the first non-null result wins,
            // even a blank one; correct and right_answer are not consulted here.
            return extractAnswerString(rawTrueOption)
                ?: extractAnswerString(rawCorrectAnswer)
                ?: extractAnswerString(rawAnswer)
                ?: extractAnswerString(rawAns)
                ?: ""
        }

    // Checks correct_answer before true_option and also falls back to correct and right_answer, so
    // it can differ from trueOption when both keys are present.
    val correctAnswer: String
        get() {
            return extractAnswerString(rawCorrectAnswer)
                ?: extractAnswerString(rawTrueOption)
                ?: extractAnswerString(rawAnswer)
                ?: extractAnswerString(rawAns)
                ?: extractAnswerString(rawCorrect)
                ?: extractAnswerString(rawRightAnswer)
                ?: ""
        }

    // Strip out prefixes like "option_", "option ", or enclosing brackets/quotes
    val cleanAnswer: String
        get() {
            // trueOption is used only when correctAnswer comes back blank, for example when an
            // earlier key yields a blank string that stops its chain.
            val raw = if (correctAnswer.isNotBlank()) correctAnswer else trueOption
            var clean = raw.trim()
            // Brackets are removed before quotes, so ["C"] becomes "C" and then C.
            if (clean.startsWith("[") && clean.endsWith("]")) {
                clean = clean.substring(1, clean.length - 1).trim()
            }
            if (clean.startsWith("\"") && clean.endsWith("\"") || clean.startsWith("'") && clean.endsWith("'")) {
                clean = clean.substring(1, clean.length - 1).trim()
            }
            val lower = clean.lowercase()
            // Kept so the prefix strip below can be undone.
            val beforePrefix = clean
            // Longer prefixes are tested before their shorter forms, so "option_b" loses all 7
            // characters; the bare "option", "opt" and "ans" forms need at least one character
            // after them.
            if (lower.startsWith("option_")) clean = clean.substring(7).trim()
            else if (lower.startsWith("option ")) clean = clean.substring(7).trim()
            else if (lower.startsWith("option") && lower.length > 6) clean = clean.substring(6).trim()
            else if (lower.startsWith("opt_")) clean = clean.substring(4).trim()
            else if (lower.startsWith("opt ")) clean = clean.substring(4).trim()
            else if (lower.startsWith("opt") && lower.length > 3) clean = clean.substring(3).trim()
            else if (lower.startsWith("ans_")) clean = clean.substring(4).trim()
            else if (lower.startsWith("ans ")) clean = clean.substring(4).trim()
            else if (lower.startsWith("ans") && lower.length > 3) clean = clean.substring(3).trim()
            // A prefix counts only before a single letter or digit, so option text such as
            // "Optics" is kept whole.
            if (clean.length != 1) clean = beforePrefix
            // Examples: "option_b" gives "b"; "Optics" strips to "ics", which is not one
            // character, so "Optics" is returned; "option_10" likewise stays "option_10".
            return clean
        }

    // Resolve the true corresponding option letter (A, B, C, D, E) robustly
    val resolvedCorrectOption: String
        get() {
            val clean = cleanAnswer.trim()
            if (clean.isBlank()) return ""

            // 1. Check if it maps to a simple alphabet letter direct
            if (clean.equals("a", true)) return "A"
            if (clean.equals("b", true)) return "B"
            if (clean.equals("c", true)) return "C"
            if (clean.equals("d", true)) return "D"
            if (clean.equals("e", true)) return "E"

            // 2. Check if it maps to a numeric representation (0 or 1 => A, 2 => B, 3 => C, 4 => D, 5 => E)
            when (clean) {
                "1", "0" -> return "A"
                "2" -> return "B"
                "3" -> return "C"
                "4" -> return "D"
                "5" -> return "E"
            }

            // 3. Deep match with literal option strings (option text)
            fun matchesText(optText: String?): Boolean {
                // Blank options are skipped so they can never match.
                if (optText.isNullOrBlank()) return false
                val dText = decodeHtml(optText).trim()
                val dClean = decodeHtml(clean).trim()
                // The two sides are compared both after decodeHtml and as raw trimmed text,
                // ignoring case, so a match in either form counts.
                return dText.equals(dClean, ignoreCase = true) || optText.trim().equals(clean, ignoreCase = true)
            }

            // Options are tried A to E with English before Hindi, so when two options hold equal
            // text the earlier letter wins.
            if (matchesText(optionA) || matchesText(optionAHi)) return "A"
            if (matchesText(optionB) || matchesText(optionBHi)) return "B"
            if (matchesText(optionC) || matchesText(optionCHi)) return "C"
            if (matchesText(optionD) || matchesText(optionDHi)) return "D"
            if (matchesText(optionE) || matchesText(optionEHi)) return "E"

            // Fallback: return uppercase of whatever cleaned answer
            return clean.uppercase()
        }

    // Get option text corresponding to a letter (A-E) in requested language
    fun getOptionText(optionKey: String, isHi: Boolean = false): String {
        // The key is upper-cased, so "b" works. Hindi text is used only when requested and not
        // blank, otherwise English, and option E gives "" when absent. Any other key, such as a
        // fallback text like "OPTION_10", gives "".
        return when (optionKey.uppercase()) {
            "A" -> if (isHi && !optionAHi.isNullOrBlank()) optionAHi else optionA
            "B" -> if (isHi && !optionBHi.isNullOrBlank()) optionBHi else optionB
            "C" -> if (isHi && !optionCHi.isNullOrBlank()) optionCHi else optionC
            "D" -> if (isHi && !optionDHi.isNullOrBlank()) optionDHi else optionD
            "E" -> if (isHi && !optionEHi.isNullOrBlank()) optionEHi else (optionE ?: "")
            else -> ""
        }
    }

    // Get the corresponding option text matching the correct answer
    fun getResolvedCorrectOptionText(isHi: Boolean = false): String {
        val letter = resolvedCorrectOption
        // Because resolvedCorrectOption can fall back to free text, this may return "" even when
        // an answer exists.
        return if (letter.isNotBlank()) getOptionText(letter, isHi) else ""
    }

    // response takes precedence over selected_option.
    val response: String get() {
        return extractAnswerString(rawResponse)
            ?: extractAnswerString(rawSelectedOption)
            ?: ""
    }

    // User's raw chosen option clean_answer like "option_a" -> "a"
    val cleanResponse: String
        get() {
            // Unlike cleanAnswer, only the "option_" and "option " prefixes are removed, with no
            // bracket or quote stripping and no one-character check, so "option_10" gives "10".
            var cleaned = response.trim()
            val lower = cleaned.lowercase()
            when {
                lower.startsWith("option_") -> {
                    cleaned = cleaned.substring(7).trim()
                }
                lower.startsWith("option ") -> {
                    cleaned = cleaned.substring(7).trim()
                }
            }
            return cleaned
        }

    // Resolve which option letter the user selected (A, B, C, D, E)
    val resolvedUserOption: String
        get() {
            val clean = cleanResponse.trim()
            if (clean.isBlank()) return ""

            // Same digit mapping as resolvedCorrectOption: both 0 and 1 mean A.
            if (clean.equals("a", true) || clean == "1" || clean == "0") return "A"
            if (clean.equals("b", true) || clean == "2") return "B"
            if (clean.equals("c", true) || clean == "3") return "C"
            if (clean.equals("d", true) || clean == "4") return "D"
            if (clean.equals("e", true) || clean == "5") return "E"

            // Unlike the correct-answer side, text is compared without decodeHtml, only trimmed
            // and case-insensitive.
            if (clean.equals(optionA.trim(), true) || clean.equals(optionAHi?.trim(), true)) return "A"
            if (clean.equals(optionB.trim(), true) || clean.equals(optionBHi?.trim(), true)) return "B"
            if (clean.equals(optionC.trim(), true) || clean.equals(optionCHi?.trim(), true)) return "C"
            if (clean.equals(optionD.trim(), true) || clean.equals(optionDHi?.trim(), true)) return "D"
            if (clean.equals(optionE?.trim(), true) || clean.equals(optionEHi?.trim(), true)) return "E"

            // Falls back to the upper-cased response, which getOptionText maps to "".
            return clean.uppercase()
        }

    // Get the user's option text
    fun getResolvedUserOptionText(isHi: Boolean = false): String {
        val letter = resolvedUserOption
        return if (letter.isNotBlank()) getOptionText(letter, isHi) else ""
    }

    // A truthy is_answered flag counts even with no response.
    val isAnswered: Boolean get() = isTruthy(rawIsAnswered) || response.isNotBlank()

    val isCorrect: Boolean get() {
        // A truthy is_correct flag is checked before isAnswered, so such an item counts as correct
        // even if unanswered.
        if (isTruthy(rawIsCorrect)) return true
        if (!isAnswered) return false
        
        val userOpt = resolvedUserOption
        val corOpt = resolvedCorrectOption
        // Two unmapped answers that fall back to the same upper-cased text also compare equal. For
        // example, response "Optics" and correct answer "optics" both become "OPTICS" when no
        // option holds that text.
        return userOpt.isNotBlank() && corOpt.isNotBlank() && userOpt.equals(corOpt, ignoreCase = true)
    }
}
