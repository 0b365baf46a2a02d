package com.example.data.repository

import com.example.data.model.OneLinerItem
import kotlinx.coroutines.flow.FlowCollector

class OneLinerFilterCollector(
    private val downstream: FlowCollector<List<OneLinerItem>>,
    private val subjectFilter: String?,
    private val examFilter: String?,
    private val queryFilter: String?,
    private val onlyBookmarked: Boolean
) : FlowCollector<List<OneLinerItem>> {
    override suspend fun emit(value: List<OneLinerItem>) {
        val filtered = value.filter { item ->
            val sub = item.subject ?: item.subjectName
            val ex = item.exam ?: item.examName
            val q = item.question ?: item.displayQuestion
            val a = item.answer ?: item.displayAnswer
            val t = item.topic ?: item.topicName
            // A null, blank or "All" filter keeps every subject; otherwise the subject must equal
            // it, ignoring case.
            val matchesSubject = (subjectFilter.isNullOrBlank() || subjectFilter == "All") || sub.equals(subjectFilter, ignoreCase = true)
            // Exam uses contains, not equals, so a filter matches any exam name that includes it.
            val matchesExam = (examFilter.isNullOrBlank() || examFilter == "All Exams") || ex.contains(examFilter, ignoreCase = true)
            val matchesQuery = queryFilter.isNullOrBlank() || 
                    q.contains(queryFilter, ignoreCase = true) || 
                    a.contains(queryFilter, ignoreCase = true) || 
                    t.contains(queryFilter, ignoreCase = true) || 
                    sub.contains(queryFilter, ignoreCase = true)
            val matchesBookmarked = !onlyBookmarked || item.isBookmarked

            matchesSubject && matchesExam && matchesQuery && matchesBookmarked
        }
        // An empty result is still emitted, so collectors clear items from the previous list.
        downstream.emit(filtered)
    }
}
