/*
 * Filters each list an upstream flow emits by subject, exam, search text and bookmark state, then
 * forwards the survivors downstream. All four checks must pass. A null or blank filter, or the
 * "All" and "All Exams" sentinels, turns its check off.
 */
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
            val subject = item.subject ?: item.subjectName
            val exam = item.exam ?: item.examName
            val question = item.question ?: item.displayQuestion
            val answer = item.answer ?: item.displayAnswer
            val topic = item.topic ?: item.topicName
            // Subject must equal the filter, ignoring case. Exam below only has to contain it, so
            // examFilter "main" keeps an exam named "Main Paper".
            val matchesSubject = (subjectFilter.isNullOrBlank() || subjectFilter == "All") || subject.equals(subjectFilter, ignoreCase = true)
            val matchesExam = (examFilter.isNullOrBlank() || examFilter == "All Exams") || exam.contains(examFilter, ignoreCase = true)
            // A query matches when it appears, ignoring case, in the question, answer, topic or
            // subject.
            val matchesQuery = queryFilter.isNullOrBlank() || 
                    question.contains(queryFilter, ignoreCase = true) || 
                    answer.contains(queryFilter, ignoreCase = true) || 
                    topic.contains(queryFilter, ignoreCase = true) || 
                    subject.contains(queryFilter, ignoreCase = true)
            val matchesBookmarked = !onlyBookmarked || item.isBookmarked

            matchesSubject && matchesExam && matchesQuery && matchesBookmarked
        }
        // An empty list is still emitted when nothing matches, so downstream always receives a
        // result per upstream emission.
        downstream.emit(filtered)
    }
}
