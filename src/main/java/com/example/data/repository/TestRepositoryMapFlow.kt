/*
 * Turns a flow of cached test entity lists into a flow of TestItem lists. Each collect call
 * subscribes to upstream and passes each list through TestRepositoryMapCollector.
 */
package com.example.data.repository

import com.example.data.local.entity.CachedTestEntity
import com.example.data.model.TestItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TestRepositoryMapFlow(
    private val upstream: Flow<List<CachedTestEntity>>,
    private val repository: TestRepository
) : Flow<List<TestItem>> {
        override suspend fun collect(collector: FlowCollector<List<TestItem>>) {
            upstream.collect(TestRepositoryMapCollector(collector, repository))
        }
    }
