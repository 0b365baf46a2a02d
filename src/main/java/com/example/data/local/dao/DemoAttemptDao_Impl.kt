/*
 * Stores and reads test attempts in the `demo_attempts` table through a Room database, and keeps
 * per-row sync state that another part of the program uses to push attempts elsewhere. Writes go
 * through one insert adapter that binds every entity field to an INSERT OR REPLACE statement.
 * Reads prepare a SELECT, look up each column's index by name, step through the rows and build a
 * DemoAttemptEntity from each. One read is a Flow that runs its query again whenever the table
 * changes; the others run once. The three sync columns `isSynchronized`, `syncAttemptedAt` and
 * `syncErrorMessage` are shared by the insert, the unsynced query, `markSynchronized` and
 * `markSyncFailed`, and together they decide which rows count as still pending.
 */
package com.example.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.example.data.local.entity.DemoAttemptEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Every method runs its SQL on a connection handed out by the one RoomDatabase held in `__db`, and
 * each method prepares and closes its own statement. Nothing is cached between calls except the
 * insert adapter.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class DemoAttemptDao_Impl(
  __db: RoomDatabase,
) : DemoAttemptDao {
  /**
   * This is the single database reference. The insert adapter, `performSuspending` and
   * `createFlow` all take it to get connections and to report or watch table changes.
   */
  private val __db: RoomDatabase

  /**
   * The constructor parameter has the same name as the property, so `this.` is needed here to
   * assign the field rather than the parameter to itself.
   */
  init {
    this.__db = __db
  }

  /**
   * With INSERT OR REPLACE, a row whose key already exists is removed and the new values are
   * written in its place. `nullif(?, 0)` turns a `localId` of 0 into NULL, so SQLite generates a
   * fresh id. For example, inserting with `localId` 0 into a table whose highest id is 4 normally
   * creates row 5, while inserting with `localId` 4 overwrites row 4.
   */
  private val __insertAdapterOfDemoAttemptEntity: EntityInsertAdapter<DemoAttemptEntity> =
      object : EntityInsertAdapter<DemoAttemptEntity>() {
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `demo_attempts` (`localId`,`testId`,`testTitle`,`sessionId`,`marks`,`totalQuestions`,`correct`,`incorrect`,`unanswered`,`answersJson`,`completedAtTimestamp`,`isSynchronized`,`syncAttemptedAt`,`syncErrorMessage`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

        // Placeholder numbers are 1-based and must follow the column order in the INSERT text
        // above. Adding or reordering a column means changing both the query and these bind calls
        // together.
        protected override fun bind(statement: SQLiteStatement, entity: DemoAttemptEntity) {
          statement.bindLong(1, entity.localId)
          statement.bindLong(2, entity.testId)
          statement.bindText(3, entity.testTitle)
          statement.bindLong(4, entity.sessionId)
          statement.bindText(5, entity.marks)
          // SQLite stores integers as 64-bit values, so the Int counts are widened to Long here.
          // The readers narrow them back with `toInt()`.
          statement.bindLong(6, entity.totalQuestions.toLong())
          statement.bindLong(7, entity.correct.toLong())
          statement.bindLong(8, entity.incorrect.toLong())
          statement.bindLong(9, entity.unanswered.toLong())
          statement.bindText(10, entity.answersJson)
          statement.bindLong(11, entity.completedAtTimestamp)
          // The Boolean is stored as the integer 1 or 0. The readers treat any non-zero value as
          // true, and `getUnsyncedDemoAttempts` filters on exactly 0.
          val _tmp: Int = if (entity.isSynchronized) 1 else 0
          statement.bindLong(12, _tmp.toLong())
          // Copying the nullable property into a local first lets the null check smart-cast it to
          // Long for `bindLong`. A null value is written as SQL NULL rather than as 0.
          val _tmpSyncAttemptedAt: Long? = entity.syncAttemptedAt
          if (_tmpSyncAttemptedAt == null) {
            statement.bindNull(13)
          } else {
            statement.bindLong(13, _tmpSyncAttemptedAt)
          }
          // This column works the same way: a null message is stored as NULL, so a row that has
          // never failed has no error text.
          val _tmpSyncErrorMessage: String? = entity.syncErrorMessage
          if (_tmpSyncErrorMessage == null) {
            statement.bindNull(14)
          } else {
            statement.bindText(14, _tmpSyncErrorMessage)
          }
        }
      }

  /**
   * The insert runs as a write (not read-only) inside a transaction on a suspending connection. It
   * returns the row id SQLite reports for the inserted row, which is the newly generated id when
   * `localId` was 0.
   */
  public override suspend fun insertDemoAttempt(attempt: DemoAttemptEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfDemoAttemptEntity.insertAndReturnId(_connection, attempt)
    _result
  }

  /**
   * The Flow runs the query again and emits a new list each time the `demo_attempts` table is
   * reported changed. This includes changes made by the insert, update and delete methods in this
   * class. The list is newest first, and an empty table emits an empty list.
   */
  public override fun getAllDemoAttemptsFlow(): Flow<List<DemoAttemptEntity>> {
    val _sql: String = "SELECT * FROM demo_attempts ORDER BY completedAtTimestamp DESC"
    // The table-name array controls which writes trigger a new emission. If this query ever read
    // another table, that table would have to be listed too, or changes to it would go unnoticed.
    return createFlow(__db, false, arrayOf("demo_attempts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once per run of the query, not once per row. The
        // lookup throws if a column is missing from the result, for example after a schema change
        // that renamed it.
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfTestId: Int = getColumnIndexOrThrow(_stmt, "testId")
        val _columnIndexOfTestTitle: Int = getColumnIndexOrThrow(_stmt, "testTitle")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfMarks: Int = getColumnIndexOrThrow(_stmt, "marks")
        val _columnIndexOfTotalQuestions: Int = getColumnIndexOrThrow(_stmt, "totalQuestions")
        val _columnIndexOfCorrect: Int = getColumnIndexOrThrow(_stmt, "correct")
        val _columnIndexOfIncorrect: Int = getColumnIndexOrThrow(_stmt, "incorrect")
        val _columnIndexOfUnanswered: Int = getColumnIndexOrThrow(_stmt, "unanswered")
        val _columnIndexOfAnswersJson: Int = getColumnIndexOrThrow(_stmt, "answersJson")
        val _columnIndexOfCompletedAtTimestamp: Int = getColumnIndexOrThrow(_stmt,
            "completedAtTimestamp")
        val _columnIndexOfIsSynchronized: Int = getColumnIndexOrThrow(_stmt, "isSynchronized")
        val _columnIndexOfSyncAttemptedAt: Int = getColumnIndexOrThrow(_stmt, "syncAttemptedAt")
        val _columnIndexOfSyncErrorMessage: Int = getColumnIndexOrThrow(_stmt, "syncErrorMessage")
        // Rows are collected into a new list on each run, so each emission is its own list,
        // independent of earlier ones.
        val _result: MutableList<DemoAttemptEntity> = mutableListOf()
        // `step()` moves to the next row and returns false once the rows run out. With no matching
        // rows the loop body never runs and the list stays empty.
        while (_stmt.step()) {
          val _item: DemoAttemptEntity
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpTestId: Long
          _tmpTestId = _stmt.getLong(_columnIndexOfTestId)
          val _tmpTestTitle: String
          _tmpTestTitle = _stmt.getText(_columnIndexOfTestTitle)
          val _tmpSessionId: Long
          _tmpSessionId = _stmt.getLong(_columnIndexOfSessionId)
          val _tmpMarks: String
          _tmpMarks = _stmt.getText(_columnIndexOfMarks)
          val _tmpTotalQuestions: Int
          // The count is read as a 64-bit value and narrowed with `toInt()`. A stored value
          // outside the Int range would wrap around instead of raising an error.
          _tmpTotalQuestions = _stmt.getLong(_columnIndexOfTotalQuestions).toInt()
          val _tmpCorrect: Int
          _tmpCorrect = _stmt.getLong(_columnIndexOfCorrect).toInt()
          val _tmpIncorrect: Int
          _tmpIncorrect = _stmt.getLong(_columnIndexOfIncorrect).toInt()
          val _tmpUnanswered: Int
          _tmpUnanswered = _stmt.getLong(_columnIndexOfUnanswered).toInt()
          val _tmpAnswersJson: String
          _tmpAnswersJson = _stmt.getText(_columnIndexOfAnswersJson)
          val _tmpCompletedAtTimestamp: Long
          _tmpCompletedAtTimestamp = _stmt.getLong(_columnIndexOfCompletedAtTimestamp)
          val _tmpIsSynchronized: Boolean
          val _tmp: Int
          // Any stored value other than 0 becomes true, so a value written as 2 by other SQL would
          // still read as synchronized here.
          _tmp = _stmt.getLong(_columnIndexOfIsSynchronized).toInt()
          _tmpIsSynchronized = _tmp != 0
          // The column is checked for NULL before reading, because reading a NULL integer column
          // returns 0. That would make "never attempted" look like a timestamp of 0.
          val _tmpSyncAttemptedAt: Long?
          if (_stmt.isNull(_columnIndexOfSyncAttemptedAt)) {
            _tmpSyncAttemptedAt = null
          } else {
            _tmpSyncAttemptedAt = _stmt.getLong(_columnIndexOfSyncAttemptedAt)
          }
          // The same NULL check keeps a missing error message as null instead of turning it into
          // text.
          val _tmpSyncErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfSyncErrorMessage)) {
            _tmpSyncErrorMessage = null
          } else {
            _tmpSyncErrorMessage = _stmt.getText(_columnIndexOfSyncErrorMessage)
          }
          // The arguments are passed by position and must match the order of DemoAttemptEntity's
          // primary constructor parameters. Reordering the entity's fields without updating this
          // call would silently put values into the wrong properties.
          _item = DemoAttemptEntity(_tmpLocalId,_tmpTestId,_tmpTestTitle,_tmpSessionId,_tmpMarks,_tmpTotalQuestions,_tmpCorrect,_tmpIncorrect,_tmpUnanswered,_tmpAnswersJson,_tmpCompletedAtTimestamp,_tmpIsSynchronized,_tmpSyncAttemptedAt,_tmpSyncErrorMessage)
          _result.add(_item)
        }
        // The list is the lambda's last expression and becomes the Flow's emission. The `finally`
        // below closes the statement even if reading or mapping a row throws.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This is the one-shot form of the Flow query. It returns the same newest-first list a single
   * time, read-only and outside a transaction, and does not watch for later changes.
   */
  public override suspend fun getAllDemoAttempts(): List<DemoAttemptEntity> {
    val _sql: String = "SELECT * FROM demo_attempts ORDER BY completedAtTimestamp DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfTestId: Int = getColumnIndexOrThrow(_stmt, "testId")
        val _columnIndexOfTestTitle: Int = getColumnIndexOrThrow(_stmt, "testTitle")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfMarks: Int = getColumnIndexOrThrow(_stmt, "marks")
        val _columnIndexOfTotalQuestions: Int = getColumnIndexOrThrow(_stmt, "totalQuestions")
        val _columnIndexOfCorrect: Int = getColumnIndexOrThrow(_stmt, "correct")
        val _columnIndexOfIncorrect: Int = getColumnIndexOrThrow(_stmt, "incorrect")
        val _columnIndexOfUnanswered: Int = getColumnIndexOrThrow(_stmt, "unanswered")
        val _columnIndexOfAnswersJson: Int = getColumnIndexOrThrow(_stmt, "answersJson")
        val _columnIndexOfCompletedAtTimestamp: Int = getColumnIndexOrThrow(_stmt,
            "completedAtTimestamp")
        val _columnIndexOfIsSynchronized: Int = getColumnIndexOrThrow(_stmt, "isSynchronized")
        val _columnIndexOfSyncAttemptedAt: Int = getColumnIndexOrThrow(_stmt, "syncAttemptedAt")
        val _columnIndexOfSyncErrorMessage: Int = getColumnIndexOrThrow(_stmt, "syncErrorMessage")
        // A fresh list per call means callers may change the result without touching anything
        // stored.
        val _result: MutableList<DemoAttemptEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DemoAttemptEntity
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpTestId: Long
          _tmpTestId = _stmt.getLong(_columnIndexOfTestId)
          val _tmpTestTitle: String
          _tmpTestTitle = _stmt.getText(_columnIndexOfTestTitle)
          val _tmpSessionId: Long
          _tmpSessionId = _stmt.getLong(_columnIndexOfSessionId)
          val _tmpMarks: String
          _tmpMarks = _stmt.getText(_columnIndexOfMarks)
          val _tmpTotalQuestions: Int
          _tmpTotalQuestions = _stmt.getLong(_columnIndexOfTotalQuestions).toInt()
          val _tmpCorrect: Int
          _tmpCorrect = _stmt.getLong(_columnIndexOfCorrect).toInt()
          val _tmpIncorrect: Int
          _tmpIncorrect = _stmt.getLong(_columnIndexOfIncorrect).toInt()
          val _tmpUnanswered: Int
          _tmpUnanswered = _stmt.getLong(_columnIndexOfUnanswered).toInt()
          val _tmpAnswersJson: String
          _tmpAnswersJson = _stmt.getText(_columnIndexOfAnswersJson)
          val _tmpCompletedAtTimestamp: Long
          _tmpCompletedAtTimestamp = _stmt.getLong(_columnIndexOfCompletedAtTimestamp)
          val _tmpIsSynchronized: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynchronized).toInt()
          _tmpIsSynchronized = _tmp != 0
          val _tmpSyncAttemptedAt: Long?
          if (_stmt.isNull(_columnIndexOfSyncAttemptedAt)) {
            _tmpSyncAttemptedAt = null
          } else {
            _tmpSyncAttemptedAt = _stmt.getLong(_columnIndexOfSyncAttemptedAt)
          }
          val _tmpSyncErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfSyncErrorMessage)) {
            _tmpSyncErrorMessage = null
          } else {
            _tmpSyncErrorMessage = _stmt.getText(_columnIndexOfSyncErrorMessage)
          }
          // This uses the same positional mapping as the Flow query, so any change to the entity's
          // fields must be made in every query method of this class.
          _item = DemoAttemptEntity(_tmpLocalId,_tmpTestId,_tmpTestTitle,_tmpSessionId,_tmpMarks,_tmpTotalQuestions,_tmpCorrect,_tmpIncorrect,_tmpUnanswered,_tmpAnswersJson,_tmpCompletedAtTimestamp,_tmpIsSynchronized,_tmpSyncAttemptedAt,_tmpSyncErrorMessage)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns rows still flagged 0, oldest first, so a sync loop handles attempts in the order they
   * were completed. `markSyncFailed` leaves the flag at 0, so failed rows keep coming back here
   * until `markSynchronized` succeeds for them.
   */
  public override suspend fun getUnsyncedDemoAttempts(): List<DemoAttemptEntity> {
    val _sql: String = "SELECT * FROM demo_attempts WHERE isSynchronized = 0 ORDER BY completedAtTimestamp ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfTestId: Int = getColumnIndexOrThrow(_stmt, "testId")
        val _columnIndexOfTestTitle: Int = getColumnIndexOrThrow(_stmt, "testTitle")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfMarks: Int = getColumnIndexOrThrow(_stmt, "marks")
        val _columnIndexOfTotalQuestions: Int = getColumnIndexOrThrow(_stmt, "totalQuestions")
        val _columnIndexOfCorrect: Int = getColumnIndexOrThrow(_stmt, "correct")
        val _columnIndexOfIncorrect: Int = getColumnIndexOrThrow(_stmt, "incorrect")
        val _columnIndexOfUnanswered: Int = getColumnIndexOrThrow(_stmt, "unanswered")
        val _columnIndexOfAnswersJson: Int = getColumnIndexOrThrow(_stmt, "answersJson")
        val _columnIndexOfCompletedAtTimestamp: Int = getColumnIndexOrThrow(_stmt,
            "completedAtTimestamp")
        val _columnIndexOfIsSynchronized: Int = getColumnIndexOrThrow(_stmt, "isSynchronized")
        val _columnIndexOfSyncAttemptedAt: Int = getColumnIndexOrThrow(_stmt, "syncAttemptedAt")
        val _columnIndexOfSyncErrorMessage: Int = getColumnIndexOrThrow(_stmt, "syncErrorMessage")
        // An empty list means nothing is pending. Every row with the flag set to 1 is left out
        // whatever its other columns hold.
        val _result: MutableList<DemoAttemptEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DemoAttemptEntity
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpTestId: Long
          _tmpTestId = _stmt.getLong(_columnIndexOfTestId)
          val _tmpTestTitle: String
          _tmpTestTitle = _stmt.getText(_columnIndexOfTestTitle)
          val _tmpSessionId: Long
          _tmpSessionId = _stmt.getLong(_columnIndexOfSessionId)
          val _tmpMarks: String
          _tmpMarks = _stmt.getText(_columnIndexOfMarks)
          val _tmpTotalQuestions: Int
          _tmpTotalQuestions = _stmt.getLong(_columnIndexOfTotalQuestions).toInt()
          val _tmpCorrect: Int
          _tmpCorrect = _stmt.getLong(_columnIndexOfCorrect).toInt()
          val _tmpIncorrect: Int
          _tmpIncorrect = _stmt.getLong(_columnIndexOfIncorrect).toInt()
          val _tmpUnanswered: Int
          _tmpUnanswered = _stmt.getLong(_columnIndexOfUnanswered).toInt()
          val _tmpAnswersJson: String
          _tmpAnswersJson = _stmt.getText(_columnIndexOfAnswersJson)
          val _tmpCompletedAtTimestamp: Long
          _tmpCompletedAtTimestamp = _stmt.getLong(_columnIndexOfCompletedAtTimestamp)
          val _tmpIsSynchronized: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynchronized).toInt()
          // Every row that reaches this point passed the `isSynchronized = 0` filter, so this
          // value is always false here.
          _tmpIsSynchronized = _tmp != 0
          val _tmpSyncAttemptedAt: Long?
          if (_stmt.isNull(_columnIndexOfSyncAttemptedAt)) {
            _tmpSyncAttemptedAt = null
          } else {
            _tmpSyncAttemptedAt = _stmt.getLong(_columnIndexOfSyncAttemptedAt)
          }
          val _tmpSyncErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfSyncErrorMessage)) {
            _tmpSyncErrorMessage = null
          } else {
            _tmpSyncErrorMessage = _stmt.getText(_columnIndexOfSyncErrorMessage)
          }
          // The returned entities keep their `localId`, which the caller passes back to
          // `markSynchronized` or `markSyncFailed` after each upload.
          _item = DemoAttemptEntity(_tmpLocalId,_tmpTestId,_tmpTestTitle,_tmpSessionId,_tmpMarks,_tmpTotalQuestions,_tmpCorrect,_tmpIncorrect,_tmpUnanswered,_tmpAnswersJson,_tmpCompletedAtTimestamp,_tmpIsSynchronized,_tmpSyncAttemptedAt,_tmpSyncErrorMessage)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns at most one attempt for the session, or null when none matches. The query has no ORDER
   * BY, so if several rows share a session id, which one comes back depends on SQLite's scan
   * order.
   */
  public override suspend fun getDemoAttemptBySession(sessionId: Long): DemoAttemptEntity? {
    val _sql: String = "SELECT * FROM demo_attempts WHERE sessionId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // Bind positions start at 1. This query has a single placeholder, for the session id.
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, sessionId)
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfTestId: Int = getColumnIndexOrThrow(_stmt, "testId")
        val _columnIndexOfTestTitle: Int = getColumnIndexOrThrow(_stmt, "testTitle")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfMarks: Int = getColumnIndexOrThrow(_stmt, "marks")
        val _columnIndexOfTotalQuestions: Int = getColumnIndexOrThrow(_stmt, "totalQuestions")
        val _columnIndexOfCorrect: Int = getColumnIndexOrThrow(_stmt, "correct")
        val _columnIndexOfIncorrect: Int = getColumnIndexOrThrow(_stmt, "incorrect")
        val _columnIndexOfUnanswered: Int = getColumnIndexOrThrow(_stmt, "unanswered")
        val _columnIndexOfAnswersJson: Int = getColumnIndexOrThrow(_stmt, "answersJson")
        val _columnIndexOfCompletedAtTimestamp: Int = getColumnIndexOrThrow(_stmt,
            "completedAtTimestamp")
        val _columnIndexOfIsSynchronized: Int = getColumnIndexOrThrow(_stmt, "isSynchronized")
        val _columnIndexOfSyncAttemptedAt: Int = getColumnIndexOrThrow(_stmt, "syncAttemptedAt")
        val _columnIndexOfSyncErrorMessage: Int = getColumnIndexOrThrow(_stmt, "syncErrorMessage")
        // `step()` is called only once because of LIMIT 1. A false result means no row matched,
        // and the method returns null instead of throwing.
        val _result: DemoAttemptEntity?
        if (_stmt.step()) {
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpTestId: Long
          _tmpTestId = _stmt.getLong(_columnIndexOfTestId)
          val _tmpTestTitle: String
          _tmpTestTitle = _stmt.getText(_columnIndexOfTestTitle)
          val _tmpSessionId: Long
          _tmpSessionId = _stmt.getLong(_columnIndexOfSessionId)
          val _tmpMarks: String
          _tmpMarks = _stmt.getText(_columnIndexOfMarks)
          val _tmpTotalQuestions: Int
          _tmpTotalQuestions = _stmt.getLong(_columnIndexOfTotalQuestions).toInt()
          val _tmpCorrect: Int
          _tmpCorrect = _stmt.getLong(_columnIndexOfCorrect).toInt()
          val _tmpIncorrect: Int
          _tmpIncorrect = _stmt.getLong(_columnIndexOfIncorrect).toInt()
          val _tmpUnanswered: Int
          _tmpUnanswered = _stmt.getLong(_columnIndexOfUnanswered).toInt()
          val _tmpAnswersJson: String
          _tmpAnswersJson = _stmt.getText(_columnIndexOfAnswersJson)
          val _tmpCompletedAtTimestamp: Long
          _tmpCompletedAtTimestamp = _stmt.getLong(_columnIndexOfCompletedAtTimestamp)
          val _tmpIsSynchronized: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynchronized).toInt()
          _tmpIsSynchronized = _tmp != 0
          val _tmpSyncAttemptedAt: Long?
          if (_stmt.isNull(_columnIndexOfSyncAttemptedAt)) {
            _tmpSyncAttemptedAt = null
          } else {
            _tmpSyncAttemptedAt = _stmt.getLong(_columnIndexOfSyncAttemptedAt)
          }
          val _tmpSyncErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfSyncErrorMessage)) {
            _tmpSyncErrorMessage = null
          } else {
            _tmpSyncErrorMessage = _stmt.getText(_columnIndexOfSyncErrorMessage)
          }
          // The row is mapped the same way as in the list queries, but the result is assigned
          // directly instead of being added to a list.
          _result = DemoAttemptEntity(_tmpLocalId,_tmpTestId,_tmpTestTitle,_tmpSessionId,_tmpMarks,_tmpTotalQuestions,_tmpCorrect,_tmpIncorrect,_tmpUnanswered,_tmpAnswersJson,_tmpCompletedAtTimestamp,_tmpIsSynchronized,_tmpSyncAttemptedAt,_tmpSyncErrorMessage)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the most recent attempt for a test, chosen by completion time. For example, with
   * attempts for test 7 completed at 100 and at 200, the one completed at 200 is returned. Null
   * means the test has no stored attempts.
   */
  public override suspend fun getDemoAttemptByTestId(testId: Long): DemoAttemptEntity? {
    val _sql: String = "SELECT * FROM demo_attempts WHERE testId = ? ORDER BY completedAtTimestamp DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, testId)
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfTestId: Int = getColumnIndexOrThrow(_stmt, "testId")
        val _columnIndexOfTestTitle: Int = getColumnIndexOrThrow(_stmt, "testTitle")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfMarks: Int = getColumnIndexOrThrow(_stmt, "marks")
        val _columnIndexOfTotalQuestions: Int = getColumnIndexOrThrow(_stmt, "totalQuestions")
        val _columnIndexOfCorrect: Int = getColumnIndexOrThrow(_stmt, "correct")
        val _columnIndexOfIncorrect: Int = getColumnIndexOrThrow(_stmt, "incorrect")
        val _columnIndexOfUnanswered: Int = getColumnIndexOrThrow(_stmt, "unanswered")
        val _columnIndexOfAnswersJson: Int = getColumnIndexOrThrow(_stmt, "answersJson")
        val _columnIndexOfCompletedAtTimestamp: Int = getColumnIndexOrThrow(_stmt,
            "completedAtTimestamp")
        val _columnIndexOfIsSynchronized: Int = getColumnIndexOrThrow(_stmt, "isSynchronized")
        val _columnIndexOfSyncAttemptedAt: Int = getColumnIndexOrThrow(_stmt, "syncAttemptedAt")
        val _columnIndexOfSyncErrorMessage: Int = getColumnIndexOrThrow(_stmt, "syncErrorMessage")
        // Because of the descending order and LIMIT 1, the single step lands on the newest row.
        // When two rows share the same timestamp, the order between them is not fixed by the
        // query.
        val _result: DemoAttemptEntity?
        if (_stmt.step()) {
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpTestId: Long
          _tmpTestId = _stmt.getLong(_columnIndexOfTestId)
          val _tmpTestTitle: String
          _tmpTestTitle = _stmt.getText(_columnIndexOfTestTitle)
          val _tmpSessionId: Long
          _tmpSessionId = _stmt.getLong(_columnIndexOfSessionId)
          val _tmpMarks: String
          _tmpMarks = _stmt.getText(_columnIndexOfMarks)
          val _tmpTotalQuestions: Int
          _tmpTotalQuestions = _stmt.getLong(_columnIndexOfTotalQuestions).toInt()
          val _tmpCorrect: Int
          _tmpCorrect = _stmt.getLong(_columnIndexOfCorrect).toInt()
          val _tmpIncorrect: Int
          _tmpIncorrect = _stmt.getLong(_columnIndexOfIncorrect).toInt()
          val _tmpUnanswered: Int
          _tmpUnanswered = _stmt.getLong(_columnIndexOfUnanswered).toInt()
          val _tmpAnswersJson: String
          _tmpAnswersJson = _stmt.getText(_columnIndexOfAnswersJson)
          val _tmpCompletedAtTimestamp: Long
          _tmpCompletedAtTimestamp = _stmt.getLong(_columnIndexOfCompletedAtTimestamp)
          val _tmpIsSynchronized: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynchronized).toInt()
          _tmpIsSynchronized = _tmp != 0
          val _tmpSyncAttemptedAt: Long?
          if (_stmt.isNull(_columnIndexOfSyncAttemptedAt)) {
            _tmpSyncAttemptedAt = null
          } else {
            _tmpSyncAttemptedAt = _stmt.getLong(_columnIndexOfSyncAttemptedAt)
          }
          val _tmpSyncErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfSyncErrorMessage)) {
            _tmpSyncErrorMessage = null
          } else {
            _tmpSyncErrorMessage = _stmt.getText(_columnIndexOfSyncErrorMessage)
          }
          _result = DemoAttemptEntity(_tmpLocalId,_tmpTestId,_tmpTestTitle,_tmpSessionId,_tmpMarks,_tmpTotalQuestions,_tmpCorrect,_tmpIncorrect,_tmpUnanswered,_tmpAnswersJson,_tmpCompletedAtTimestamp,_tmpIsSynchronized,_tmpSyncAttemptedAt,_tmpSyncErrorMessage)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets the flag to 1, records the sync time, and clears any earlier error, so the row drops out
   * of `getUnsyncedDemoAttempts`. The update runs as a transactional write, and a `localId` that
   * matches no row changes nothing and raises no error.
   */
  public override suspend fun markSynchronized(localId: Long, syncTimestamp: Long): Unit {
    val _sql: String = "UPDATE demo_attempts SET isSynchronized = 1, syncAttemptedAt = ?, syncErrorMessage = null WHERE localId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // Placeholder 1 is the timestamp and placeholder 2 is the id, following their order in the
        // UPDATE text. Swapping them would write the id into `syncAttemptedAt`.
        _stmt.bindLong(_argIndex, syncTimestamp)
        _argIndex = 2
        _stmt.bindLong(_argIndex, localId)
        // A single `step()` runs the UPDATE. An UPDATE returns no rows, so the result is ignored.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Records a failed sync by storing the attempt time and the error text. The `isSynchronized`
   * flag is not touched, so the row stays in the unsynced list for retry. A later failure
   * overwrites the earlier message and timestamp.
   */
  public override suspend fun markSyncFailed(
    localId: Long,
    error: String,
    syncTimestamp: Long,
  ): Unit {
    val _sql: String = "UPDATE demo_attempts SET syncAttemptedAt = ?, syncErrorMessage = ? WHERE localId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // The binding order must follow the placeholders in the UPDATE: timestamp first, then
        // error text, then the row id in the WHERE clause.
        _stmt.bindLong(_argIndex, syncTimestamp)
        _argIndex = 2
        _stmt.bindText(_argIndex, error)
        _argIndex = 3
        _stmt.bindLong(_argIndex, localId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes one attempt by id. An id that matches no row leaves the table unchanged, and the write
   * still marks the table as changed for Flow observers.
   */
  public override suspend fun deleteDemoAttempt(localId: Long): Unit {
    val _sql: String = "DELETE FROM demo_attempts WHERE localId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, localId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every attempt, synced or not, inside a transactional write. Collectors of
   * `getAllDemoAttemptsFlow` then receive an empty list.
   */
  public override suspend fun clearAllDemoAttempts(): Unit {
    val _sql: String = "DELETE FROM demo_attempts"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The list of type converters is empty because every column maps to a Long, Int, Boolean or
   * String that the bind and read code here handles directly.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
