/*
 * Room DAO for stored student profiles, with one-shot and Flow lookups by studentId, the profile
 * synced most recently, and deletes by id or of all rows.
 */
package com.example.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.local.entity.StudentProfileEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface StudentProfileDao {
    /**
     * REPLACE makes saving an existing studentId overwrite that profile rather than fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProfile(profile: StudentProfileEntity)

    @Query("SELECT * FROM student_profiles WHERE studentId = :studentId LIMIT 1")
    suspend fun getProfile(studentId: Long): StudentProfileEntity?

    @Query("SELECT * FROM student_profiles WHERE studentId = :studentId LIMIT 1")
    fun getProfileFlow(studentId: Long): Flow<StudentProfileEntity?>

    /**
     * Returns the row with the newest lastSynchronizedAt, or null when the table is empty.
     */
    @Query("SELECT * FROM student_profiles ORDER BY lastSynchronizedAt DESC LIMIT 1")
    suspend fun getLatestProfile(): StudentProfileEntity?

    @Query("DELETE FROM student_profiles WHERE studentId = :studentId")
    suspend fun deleteProfile(studentId: Long)

    @Query("DELETE FROM student_profiles")
    suspend fun clearAllProfiles()
}
