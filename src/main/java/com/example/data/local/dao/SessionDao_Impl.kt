/*
 * Room's implementation of SessionDao, built from a RoomDatabase. Each method runs its SQL inside
 * performSuspending, where writes use a transaction and reads open a read-only connection. The two
 * reads map a row to ActiveSessionEntity by column name. Saving goes through a single insert
 * adapter created once in init.
 */
package com.example.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.local.entity.ActiveSessionEntity
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
class SessionDao_Impl(
  __db: RoomDatabase,
) : SessionDao {
  /**
   * The database that every method passes to performSuspending to get a connection.
   */
  private val __db: RoomDatabase

  private val __insertAdapterOfActiveSessionEntity: EntityInsertAdapter<ActiveSessionEntity>
  init {
    this.__db = __db
    // Built once and reused by saveSession; it supplies the SQL and binds one entity per insert.
    this.__insertAdapterOfActiveSessionEntity = object : EntityInsertAdapter<ActiveSessionEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `active_attempt_session` (`sessionId`,`testId`,`testTitle`,`durationMinutes`,`startedAtTimestamp`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ActiveSessionEntity) {
        statement.bindLong(1, entity.sessionId)
        statement.bindLong(2, entity.testId)
        statement.bindText(3, entity.testTitle)
        // SQLite binds integers as Long, so the Int duration is widened; the read path narrows it
        // back with toInt.
        statement.bindLong(4, entity.durationMinutes.toLong())
        statement.bindLong(5, entity.startedAtTimestamp)
      }
    }
  }

  /**
   * The flags are read-only false and in-transaction true, so the insert runs as a write inside a
   * transaction.
   */
  public override suspend fun saveSession(session: ActiveSessionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfActiveSessionEntity.insert(_connection, session)
  }

  public override suspend fun getActiveSession(testId: Long): ActiveSessionEntity? {
    val _sql: String = "SELECT * FROM active_attempt_session WHERE testId = ? LIMIT 1"
    // Read-only and no transaction: a single SELECT needs neither.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, testId)
        // Columns are found by name rather than by position, and a missing column throws, so a
        // schema that drifts from the entity fails at once instead of giving wrong fields.
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfTestId: Int = getColumnIndexOrThrow(_stmt, "testId")
        val _columnIndexOfTestTitle: Int = getColumnIndexOrThrow(_stmt, "testTitle")
        val _columnIndexOfDurationMinutes: Int = getColumnIndexOrThrow(_stmt, "durationMinutes")
        val _columnIndexOfStartedAtTimestamp: Int = getColumnIndexOrThrow(_stmt, "startedAtTimestamp")
        val _result: ActiveSessionEntity?
        if (_stmt.step()) {
          val _tmpSessionId: Long
          _tmpSessionId = _stmt.getLong(_columnIndexOfSessionId)
          val _tmpTestId: Long
          _tmpTestId = _stmt.getLong(_columnIndexOfTestId)
          val _tmpTestTitle: String
          _tmpTestTitle = _stmt.getText(_columnIndexOfTestTitle)
          val _tmpDurationMinutes: Int
          // toInt keeps the low 32 bits of the stored Long, so a value such as 45 comes back as
          // 45.
          _tmpDurationMinutes = _stmt.getLong(_columnIndexOfDurationMinutes).toInt()
          val _tmpStartedAtTimestamp: Long
          _tmpStartedAtTimestamp = _stmt.getLong(_columnIndexOfStartedAtTimestamp)
          _result = ActiveSessionEntity(_tmpSessionId,_tmpTestId,_tmpTestTitle,_tmpDurationMinutes,_tmpStartedAtTimestamp)
        } else {
          _result = null
        }
        _result
      } finally {
        // The statement is closed in finally, so it is released even when binding or reading
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Same mapping as getActiveSession, but nothing is bound and the newest startedAtTimestamp wins.
   */
  public override suspend fun getLatestActiveSession(): ActiveSessionEntity? {
    val _sql: String = "SELECT * FROM active_attempt_session ORDER BY startedAtTimestamp DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfTestId: Int = getColumnIndexOrThrow(_stmt, "testId")
        val _columnIndexOfTestTitle: Int = getColumnIndexOrThrow(_stmt, "testTitle")
        val _columnIndexOfDurationMinutes: Int = getColumnIndexOrThrow(_stmt, "durationMinutes")
        val _columnIndexOfStartedAtTimestamp: Int = getColumnIndexOrThrow(_stmt, "startedAtTimestamp")
        val _result: ActiveSessionEntity?
        if (_stmt.step()) {
          val _tmpSessionId: Long
          _tmpSessionId = _stmt.getLong(_columnIndexOfSessionId)
          val _tmpTestId: Long
          _tmpTestId = _stmt.getLong(_columnIndexOfTestId)
          val _tmpTestTitle: String
          _tmpTestTitle = _stmt.getText(_columnIndexOfTestTitle)
          val _tmpDurationMinutes: Int
          _tmpDurationMinutes = _stmt.getLong(_columnIndexOfDurationMinutes).toInt()
          val _tmpStartedAtTimestamp: Long
          _tmpStartedAtTimestamp = _stmt.getLong(_columnIndexOfStartedAtTimestamp)
          _result = ActiveSessionEntity(_tmpSessionId,_tmpTestId,_tmpTestTitle,_tmpDurationMinutes,_tmpStartedAtTimestamp)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteSession(sessionId: Long): Unit {
    val _sql: String = "DELETE FROM active_attempt_session WHERE sessionId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, sessionId)
        // One step runs the DELETE; no row count is returned, so deleting an unknown sessionId
        // does nothing and raises no error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearAllSessions(): Unit {
    val _sql: String = "DELETE FROM active_attempt_session"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // With no WHERE clause, one step removes every saved session.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Every column maps straight to Long, Int or String, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
