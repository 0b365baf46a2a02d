/*
 * Provides one process-wide Room database and exposes its four DAOs. getDatabase builds the
 * database lazily on the first call, using double-checked locking over a volatile field, and later
 * calls return the cached instance.
 */
package com.example.data.local

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.example.data.local.dao.DemoAttemptDao
import com.example.data.local.dao.SessionDao
import com.example.data.local.dao.StudentProfileDao
import com.example.data.local.dao.TestDao

abstract class SoloTutesDatabase : RoomDatabase() {
    abstract fun studentProfileDao(): StudentProfileDao
    abstract fun sessionDao(): SessionDao
    abstract fun testDao(): TestDao
    abstract fun demoAttemptDao(): DemoAttemptDao

    companion object {
        @Volatile
        private var INSTANCE: SoloTutesDatabase? = null

        fun getDatabase(context: Context): SoloTutesDatabase {
            return INSTANCE ?: synchronized(this) {
                // This second check inside the lock stops two threads that both saw null from each
                // building a database.
                INSTANCE?.let { return it }
                // Uses the application context so the database never holds an Activity.
                // Destructive migration drops and recreates the tables when the schema version
                // changes without a migration, which loses the stored rows.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    SoloTutesDatabase::class.java,
                    "solotutes_database"
                )
                .fallbackToDestructiveMigration()
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
