package com.example.ui.components

/**
 * A match-the-following question split by [QuestionContentParser]: the text above the lists, the
 * two column headers and the items of each list.
 */
data class MatchListParsed(
    val title: String,
    val col1Header: String,
    val col2Header: String,
    val list1Items: List<String>,
    val list2Items: List<String>
) {
    /**
     * Header of the first column, e.g. "List-I" or "सूची-I".
     */
    val list1Header: String get() = col1Header

    /**
     * Header of the second column, e.g. "List-II" or "सूची-II".
     */
    val list2Header: String get() = col2Header

    /**
     * The two lists side by side, item by item; where one list is shorter its cells are blank,
     * since the parser allows one list to be empty.
     */
    val rows: List<MatchRow> = List(maxOf(list1Items.size, list2Items.size)) { i ->
        MatchRow(list1Items.getOrElse(i) { "" }, list2Items.getOrElse(i) { "" })
    }

    /**
     * One table row: an item of List-I and the item of List-II at the same position.
     */
    data class MatchRow(val col1: String, val col2: String)
}
