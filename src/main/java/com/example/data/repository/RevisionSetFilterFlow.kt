/*
 * A cold flow that runs the revision-set subject, query and bookmark filters over each list its
 * upstream emits.
 */
package com.example.data.repository

import com.example.data.model.OneLinerItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RevisionSetFilterFlow(
    private val upstream: Flow<List<OneLinerItem>>,
    private val subjectFilter: String?,
    private val queryFilter: String?,
    private val onlyBookmarked: Boolean
) : Flow<List<OneLinerItem>> {
    /**
     * Every collection re-collects upstream through a new filtering collector bound to this
     * caller.
     */
    override suspend fun collect(collector: FlowCollector<List<OneLinerItem>>) {
        upstream.collect(RevisionSetFilterCollector(collector, subjectFilter, queryFilter, onlyBookmarked))
    }
}
