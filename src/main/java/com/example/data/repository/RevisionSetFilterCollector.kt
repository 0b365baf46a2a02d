/*
 * Filters revision-set lists per emission by subject, search text and bookmark state, requiring
 * all three to pass before forwarding downstream. There is no exam check here. Matching also looks
 * inside an item's terms and its nested questions.
 */
package com.example.data.repository

import com.example.data.model.OneLinerItem
import kotlinx.coroutines.flow.FlowCollector

class RevisionSetFilterCollector(
    private val downstream: FlowCollector<List<OneLinerItem>>,
    private val subjectFilter: String?,
    private val queryFilter: String?,
    private val onlyBookmarked: Boolean
) : FlowCollector<List<OneLinerItem>> {
    override suspend fun emit(value: List<OneLinerItem>) {
        val filtered = value.filter { item ->
            val subject = item.subject ?: item.subjectName
            // A subject also matches when any attached term subject has that name, ignoring case.
            // Null terms count as no match.
            val matchesSubject = (subjectFilter.isNullOrBlank() || subjectFilter == "All") ||
                    subject.equals(subjectFilter, ignoreCase = true) ||
                    (item.terms?.subject?.any { it.name.equals(subjectFilter, ignoreCase = true) } ?: false)
            // A query matches through the title, the subject, or the displayed question or answer
            // text of any nested question.
            val matchesQuery = queryFilter.isNullOrBlank() ||
                    item.displayTitle.contains(queryFilter, ignoreCase = true) ||
                    subject.contains(queryFilter, ignoreCase = true) ||
                    item.questions.any { q -> q.displayQuestion.contains(queryFilter, ignoreCase = true) || q.displayAnswer.contains(queryFilter, ignoreCase = true) }
            val matchesBookmarked = !onlyBookmarked || item.isBookmarked
            matchesSubject && matchesQuery && matchesBookmarked
        }
        downstream.emit(filtered)
    }
}
