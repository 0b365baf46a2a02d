package com.example.ui.components

import com.example.data.util.decodeHtml

/**
 * Turns question HTML into display text, and splits match-list questions into a title plus two
 * item columns.
 */
object QuestionContentParser {

    /**
     * Converts a raw HTML string into readable plain text.
     * - Turns paragraphs (<p>), line breaks (<br>) and list items (<li>) into line breaks and bullets,
     *   and strips strong/b, em/i and span tags
     * - Decodes common HTML entities (like &#8211;, &#038;, &#8216;, etc) and then runs decodeHtml
     */
    fun formatHtmlText(rawHtml: String?): String {
        // Null or blank input gives an empty string rather than null.
        if (rawHtml.isNullOrBlank()) return ""
        
        var text = rawHtml
        
        // Replace standard tags
        text = text.replace(Regex("(?i)<br\\s*/?>"), "\n")
        // A closing paragraph becomes a blank line, so "<p>A</p><p>B</p>" reads "A\n\nB".
        text = text.replace(Regex("(?i)</p>"), "\n\n")
        text = text.replace(Regex("(?i)<p[^>]*>"), "")
        text = text.replace(Regex("(?i)<li[^>]*>"), "• ")
        text = text.replace(Regex("(?i)</li>"), "\n")
        text = text.replace(Regex("(?i)</?[ou]l[^>]*>"), "\n")
        
        // Strip strong / bold tags
        text = text.replace(Regex("(?i)<strong[^>]*>|<b>"), "")
        text = text.replace(Regex("(?i)</strong>|</b>"), "")
        
        // Strip em / italic tags
        text = text.replace(Regex("(?i)<em[^>]*>|<i>"), "")
        text = text.replace(Regex("(?i)</em>|</i>"), "")
        
        // Strip span tags
        text = text.replace(Regex("(?i)<span[^>]*>"), "")
        text = text.replace(Regex("(?i)</span>"), "")
        
        // Decode common HTML entities
        text = text.replace("&#038;", "&")
            .replace("&amp;", "&")
            .replace("&#38;", "&")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&quot;", "\"")
            .replace("&#039;", "'")
            .replace("&apos;", "'")
            .replace("&nbsp;", " ")
            .replace("&#8211;", "–")
            .replace("&#8212;", "—")
            .replace("&#8216;", "‘")
            .replace("&#8217;", "’")
            .replace("&#8220;", "“")
            .replace("&#8221;", "”")
            .replace("&#8230;", "…")
            .replace("&hellip;", "…")
            
        // Clean up excessive empty lines and trim
        text = text.replace(Regex("\n{3,}"), "\n\n").trim()
        // Runs after the fixed replacements, so it only handles entities not already decoded
        // above.
        return decodeHtml(text)
    }

    /**
     * Parses a multiline question content string to extract match list blocks List-I and List-II.
     */
    fun parseMatchListContent(rawContent: String?): MatchListParsed? {
        if (rawContent.isNullOrBlank()) return null
        
        // Break into lines at <br /> tags and paragraph ends while removing HTML wrappers
        val rawSegments = rawContent.replace(Regex("(?i)<br\\s*/?>|</p>"), "\n").split("\n")
        val cleanLines = rawSegments.map { s ->
            var line = s.replace(Regex("(?i)<[^>]+>"), "")  // Remove any nested tags
            line = line.replace(Regex("(?i)&nbsp;"), " ")
            line = line.replace(Regex("(?i)&amp;"), "&")
            line = line.replace(Regex("(?i)&lt;"), "<")
            line = line.replace(Regex("(?i)&gt;"), ">")
            line = line.replace(Regex("(?i)&quot;"), "\"")
            line = line.replace(Regex("(?i)&#039;|&apos;"), "'")
            line.trim()
        }

        // Find where List-I / सूची-I block starts
        val list1Regex = Regex("^(?i)(list[\\s\\-_]*[iI1]|सूची[\\s\\-_]*[iI1१])[\\s:]*$")
        val list2Regex = Regex("^(?i)(list[\\s\\-_]*(?:ii|II|2)|सूची[\\s\\-_]*(?:ii|II|2|२))[\\s:]*$")
        
        var list1Index = -1
        for (i in cleanLines.indices) {
            if (cleanLines[i].isNotBlank() && list1Regex.matches(cleanLines[i])) {
                list1Index = i
                break
            }
        }
        if (list1Index == -1) return null  // No List-I block detected
        
        var list2Index = -1
        // List-II is only searched for after List-I.
        for (i in (list1Index + 1) until cleanLines.size) {
            if (cleanLines[i].isNotBlank() && list2Regex.matches(cleanLines[i])) {
                list2Index = i
                break
            }
        }
        if (list2Index == -1 || list2Index <= list1Index) return null // No List-II block detected
        
        // Parse title
        val titleLines = cleanLines.subList(0, list1Index).filter { it.isNotBlank() }
        val title = titleLines.joinToString("\n").trim()
        
        val list1MarkerLine = cleanLines[list1Index]
        val list2MarkerLine = cleanLines[list2Index]
        
        // Parse items
        val list1RawLines = cleanLines.subList(list1Index + 1, list2Index).filter { it.isNotBlank() }
        // Everything after the List-II marker, to the end of the content, belongs to List-II.
        val list2RawLines = cleanLines.subList(list2Index + 1, cleanLines.size).filter { it.isNotBlank() }
        
        val list1Items = extractItems(list1RawLines)
        val list2Items = extractItems(list2RawLines)
        
        // One list may be empty; null only when both are.
        if (list1Items.isEmpty() && list2Items.isEmpty()) return null
        
        // The header follows the marker's script but is normalised, so "सूची १" shows as "सूची-I".
        val col1Header = if (list1MarkerLine.contains("सूची", ignoreCase = true)) "सूची-I" else "List-I"
        val col2Header = if (list2MarkerLine.contains("सूची", ignoreCase = true)) "सूची-II" else "List-II"
        
        return MatchListParsed(
            title = title,
            col1Header = col1Header,
            col2Header = col2Header,
            list1Items = list1Items,
            list2Items = list2Items
        )
    }

    /**
     * Same as [parseMatchListContent].
     */
    fun parseMatchTheFollowing(text: String?): MatchListParsed? {
        return parseMatchListContent(text)
    }

    // Groups lines into items; a line without a bullet marker continues the previous item
    private fun extractItems(lines: List<String>): List<String> {
        val items = mutableListOf<String>()
        val bulletRegex = Regex("^(?:[A-Za-z0-9१-९IVXivx]+[\\.\\)]|\\([A-Za-z0-9१-९IVXivx]+\\))[\\s:]*")
        
        for (line in lines) {
            if (line.isBlank()) continue
            // A first line without a marker still starts an item.
            if (bulletRegex.containsMatchIn(line) || items.isEmpty()) {
                items.add(line)
            } else {
                val lastIdx = items.lastIndex
                items[lastIdx] = items[lastIdx] + " " + line
            }
        }
        return items
    }
}
