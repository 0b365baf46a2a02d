/*
 * Declares Room queries over the cached_tests table: one-shot and Flow reads sorted newest date
 * first, lookups by id, bulk insert that replaces conflicting rows, a full clear, and a filtered
 * search.
 */
package com.example.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.local.entity.CachedTestEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface TestDao {
    @Query("SELECT * FROM cached_tests ORDER BY date DESC")
    suspend fun getAllTests(): List<CachedTestEntity>

    @Query("SELECT * FROM cached_tests ORDER BY date DESC")
    fun getAllTestsFlow(): Flow<List<CachedTestEntity>>

    @Query("SELECT * FROM cached_tests WHERE id = :testId")
    suspend fun getTestById(testId: Long): CachedTestEntity?

    @Query("SELECT * FROM cached_tests WHERE id = :testId")
    fun getTestByIdFlow(testId: Long): Flow<CachedTestEntity?>

    /**
     * A row that conflicts with a stored one on a key replaces it, so refetched tests overwrite
     * older copies.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTests(tests: List<CachedTestEntity>)

    @Query("DELETE FROM cached_tests")
    suspend fun clearTests()
    
    // A null filter matches every row.
    @Query(
        """
        SELECT * FROM cached_tests 
        WHERE (:query IS NULL OR title LIKE '%' || :query || '%')
        AND (:exam IS NULL OR exam = :exam OR exam LIKE '%' || :exam || '%')
        AND (:subject IS NULL OR subject = :subject OR subject LIKE '%' || :subject || '%')
        ORDER BY date DESC
        """
    )
    /**
     * Non-null filters are combined with AND, each as a substring match. For example, subject
     * "Math" matches "Applied Math". SQLite LIKE ignores case for ASCII letters.
     */
    suspend fun searchTests(
        query: String?,
        exam: String?,
        subject: String?
    ): List<CachedTestEntity>
}
