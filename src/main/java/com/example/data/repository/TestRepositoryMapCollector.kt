package com.example.data.repository

import com.example.data.local.entity.CachedTestEntity
import com.example.data.model.TestItem
import kotlinx.coroutines.flow.FlowCollector

class TestRepositoryMapCollector(
    private val downstream: FlowCollector<List<TestItem>>,
    private val repository: TestRepository
) : FlowCollector<List<CachedTestEntity>> {
        /**
         * Each list is mapped whole with isCached = true; an empty list goes downstream as an empty
         * list.
         */
        override suspend fun emit(value: List<CachedTestEntity>) {
            downstream.emit(value.map { with(repository) { it.toTestItem(isCached = true) } })
        }
    }
