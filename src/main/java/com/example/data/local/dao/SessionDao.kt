/*
 * Room DAO for saved test sessions, read by test id or as the one started most recently, and
 * removed one at a time by sessionId or all together.
 */
package com.example.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.local.entity.ActiveSessionEntity

@Dao
interface SessionDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveSession(session: ActiveSessionEntity)

    /**
     * Without ORDER BY, the query does not say which row comes back when one testId has several
     * sessions.
     */
    @Query("SELECT * FROM active_attempt_session WHERE testId = :testId LIMIT 1")
    suspend fun getActiveSession(testId: Long): ActiveSessionEntity?

    @Query("SELECT * FROM active_attempt_session ORDER BY startedAtTimestamp DESC LIMIT 1")
    suspend fun getLatestActiveSession(): ActiveSessionEntity?

    @Query("DELETE FROM active_attempt_session WHERE sessionId = :sessionId")
    suspend fun deleteSession(sessionId: Long)

    @Query("DELETE FROM active_attempt_session")
    suspend fun clearAllSessions()
}
