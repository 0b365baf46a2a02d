/*
 * Room DAO for finished demo attempts, which serve as a local sync queue. getUnsyncedDemoAttempts
 * returns pending rows oldest first, and each row is then passed by its localId to
 * markSynchronized or markSyncFailed. The lookups by test and by session return only the newest
 * attempt by completedAtTimestamp, or null when there is none.
 */
package com.example.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.local.entity.DemoAttemptEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface DemoAttemptDao {
    /**
     * REPLACE removes any row that conflicts on a key or unique column and then inserts the new
     * one; the Long returned is the inserted row's rowid.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDemoAttempt(attempt: DemoAttemptEntity): Long

    /**
     * If a test has several attempts, DESC with LIMIT 1 keeps only the one completed last.
     */
    @Query("SELECT * FROM demo_attempts WHERE testId = :testId ORDER BY completedAtTimestamp DESC LIMIT 1")
    suspend fun getDemoAttemptByTestId(testId: Long): DemoAttemptEntity?

    @Query("SELECT * FROM demo_attempts WHERE sessionId = :sessionId ORDER BY completedAtTimestamp DESC LIMIT 1")
    suspend fun getDemoAttemptBySession(sessionId: Long): DemoAttemptEntity?

    @Query("SELECT * FROM demo_attempts WHERE isSynchronized = 0 ORDER BY completedAtTimestamp ASC")
    suspend fun getUnsyncedDemoAttempts(): List<DemoAttemptEntity>

    @Query("SELECT * FROM demo_attempts ORDER BY completedAtTimestamp DESC")
    suspend fun getAllDemoAttempts(): List<DemoAttemptEntity>

    /**
     * Same ordering as getAllDemoAttempts, but as a Flow that Room re-queries and emits again
     * whenever demo_attempts changes.
     */
    @Query("SELECT * FROM demo_attempts ORDER BY completedAtTimestamp DESC")
    fun getAllDemoAttemptsFlow(): Flow<List<DemoAttemptEntity>>

    /**
     * The old syncErrorMessage is cleared so that a synced row carries no stale failure text; the
     * default timestamp is taken at call time.
     */
    @Query("UPDATE demo_attempts SET isSynchronized = 1, syncAttemptedAt = :syncTimestamp, syncErrorMessage = NULL WHERE localId = :localId")
    suspend fun markSynchronized(localId: Long, syncTimestamp: Long = System.currentTimeMillis())

    /**
     * Only the error text and attempt time change; isSynchronized stays 0, so the row keeps
     * showing in getUnsyncedDemoAttempts.
     */
    @Query("UPDATE demo_attempts SET syncAttemptedAt = :syncTimestamp, syncErrorMessage = :error WHERE localId = :localId")
    suspend fun markSyncFailed(localId: Long, error: String, syncTimestamp: Long = System.currentTimeMillis())

    @Query("DELETE FROM demo_attempts WHERE localId = :localId")
    suspend fun deleteDemoAttempt(localId: Long)

    @Query("DELETE FROM demo_attempts")
    suspend fun clearAllDemoAttempts()
}
