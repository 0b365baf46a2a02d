/*
 * A cold flow that applies the one-liner subject, exam, query and bookmark filters to every list
 * its upstream emits.
 */
package com.example.data.repository

import com.example.data.model.OneLinerItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OneLinerFilterFlow(
    private val upstream: Flow<List<OneLinerItem>>,
    private val subjectFilter: String?,
    private val examFilter: String?,
    private val queryFilter: String?,
    private val onlyBookmarked: Boolean
) : Flow<List<OneLinerItem>> {
    /**
     * Each collect call collects upstream again, wrapping the caller's collector in a fresh
     * filtering collector.
     */
    override suspend fun collect(collector: FlowCollector<List<OneLinerItem>>) {
        upstream.collect(OneLinerFilterCollector(collector, subjectFilter, examFilter, queryFilter, onlyBookmarked))
    }
}
