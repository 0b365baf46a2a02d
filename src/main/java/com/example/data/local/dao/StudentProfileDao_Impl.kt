/*
 * Caches student profiles in the student_profile SQLite table through Room and reads them back as
 * entities. The constructor builds one insert adapter that binds an entity's ten fields to
 * positional parameters, and insertProfile runs it inside a write transaction. All three reads run
 * the same row mapping: bind the id if there is one, find column indexes by name, step once, then
 * build an entity or return null. getProfileFlow wraps that mapping in a Flow that re-queries
 * after writes to student_profile, so inserts and deletes made through this class reach its
 * collectors.
 */
package com.example.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.local.entity.StudentProfileEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class StudentProfileDao_Impl(
  __db: RoomDatabase,
) : StudentProfileDao {
  /**
   * Set once in init and shared by every method to obtain connections and run transactions.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every insertProfile call, so the SQL text and the binding
   * logic live in one place.
   */
  private val __insertAdapterOfStudentProfileEntity: EntityInsertAdapter<StudentProfileEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfStudentProfileEntity = object : EntityInsertAdapter<StudentProfileEntity>() {
      // When a new row conflicts with a stored one on a unique or primary key constraint, SQLite
      // deletes the old row before inserting. Inserting the same key twice therefore leaves one
      // row holding the newer values instead of failing.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `student_profile` (`studentId`,`name`,`rollNo`,`email`,`phone`,`dob`,`gender`,`membership`,`createdAt`,`cachedAtTimestamp`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Placeholders are 1-based and must follow the column order in createQuery. For example,
      // email goes to position 4 and cachedAtTimestamp to position 10. Reordering either list
      // without the other silently stores values in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: StudentProfileEntity) {
        // studentId, name and cachedAtTimestamp are non-null in the entity, so they are bound
        // directly with no null check.
        statement.bindLong(1, entity.studentId)
        statement.bindText(2, entity.name)
        // bindText takes a non-null String, so each nullable field is bound as SQL NULL when it is
        // null. The same pattern repeats for positions 3 through 9.
        val _tmpRollNo: String? = entity.rollNo
        if (_tmpRollNo == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpRollNo)
        }
        val _tmpEmail: String? = entity.email
        if (_tmpEmail == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpEmail)
        }
        val _tmpPhone: String? = entity.phone
        if (_tmpPhone == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpPhone)
        }
        val _tmpDob: String? = entity.dob
        if (_tmpDob == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpDob)
        }
        val _tmpGender: String? = entity.gender
        if (_tmpGender == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpGender)
        }
        val _tmpMembership: String? = entity.membership
        if (_tmpMembership == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpMembership)
        }
        val _tmpCreatedAt: String? = entity.createdAt
        if (_tmpCreatedAt == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpCreatedAt)
        }
        // The tenth and last placeholder; its count must match the ten question marks in the
        // statement.
        statement.bindLong(10, entity.cachedAtTimestamp)
      }
    }
  }

  /**
   * Runs on a writable connection inside a transaction. A failed insert is rolled back and its
   * exception reaches the caller.
   */
  public override suspend fun insertProfile(profile: StudentProfileEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStudentProfileEntity.insert(_connection, profile)
  }

  /**
   * Emits the current row, or null when no profile has this id, and emits again each time
   * student_profile is written, including by insertProfile, deleteProfile and clearAllProfiles.
   * Each emission opens, reads and closes a fresh statement, so nothing is held between emissions.
   */
  public override fun getProfileFlow(studentId: Long): Flow<StudentProfileEntity?> {
    // LIMIT 1 caps the read at one row, matching the single step() below.
    val _sql: String = "SELECT * FROM student_profile WHERE studentId = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("student_profile")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement even when a column lookup or mapping step throws.
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, studentId)
        // Indexes are looked up by name because SELECT * returns columns in table order, not
        // entity order. A missing column throws here instead of reading the wrong data.
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfRollNo: Int = getColumnIndexOrThrow(_stmt, "rollNo")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfDob: Int = getColumnIndexOrThrow(_stmt, "dob")
        val _columnIndexOfGender: Int = getColumnIndexOrThrow(_stmt, "gender")
        val _columnIndexOfMembership: Int = getColumnIndexOrThrow(_stmt, "membership")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfCachedAtTimestamp: Int = getColumnIndexOrThrow(_stmt, "cachedAtTimestamp")
        val _result: StudentProfileEntity?
        if (_stmt.step()) {
          val _tmpStudentId: Long
          _tmpStudentId = _stmt.getLong(_columnIndexOfStudentId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpRollNo: String?
          if (_stmt.isNull(_columnIndexOfRollNo)) {
            _tmpRollNo = null
          } else {
            _tmpRollNo = _stmt.getText(_columnIndexOfRollNo)
          }
          val _tmpEmail: String?
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          }
          val _tmpPhone: String?
          if (_stmt.isNull(_columnIndexOfPhone)) {
            _tmpPhone = null
          } else {
            _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          }
          val _tmpDob: String?
          if (_stmt.isNull(_columnIndexOfDob)) {
            _tmpDob = null
          } else {
            _tmpDob = _stmt.getText(_columnIndexOfDob)
          }
          val _tmpGender: String?
          if (_stmt.isNull(_columnIndexOfGender)) {
            _tmpGender = null
          } else {
            _tmpGender = _stmt.getText(_columnIndexOfGender)
          }
          val _tmpMembership: String?
          if (_stmt.isNull(_columnIndexOfMembership)) {
            _tmpMembership = null
          } else {
            _tmpMembership = _stmt.getText(_columnIndexOfMembership)
          }
          val _tmpCreatedAt: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          }
          val _tmpCachedAtTimestamp: Long
          _tmpCachedAtTimestamp = _stmt.getLong(_columnIndexOfCachedAtTimestamp)
          // Arguments are positional and must stay in the entity constructor's parameter order.
          // Two neighbouring String arguments could otherwise swap without any compile error.
          _result = StudentProfileEntity(_tmpStudentId,_tmpName,_tmpRollNo,_tmpEmail,_tmpPhone,_tmpDob,_tmpGender,_tmpMembership,_tmpCreatedAt,_tmpCachedAtTimestamp)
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
   * Same query and mapping as getProfileFlow, but read once on a read-only connection without a
   * transaction. It suits callers that need a single snapshot rather than updates.
   */
  public override suspend fun getProfile(studentId: Long): StudentProfileEntity? {
    val _sql: String = "SELECT * FROM student_profile WHERE studentId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, studentId)
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfRollNo: Int = getColumnIndexOrThrow(_stmt, "rollNo")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfDob: Int = getColumnIndexOrThrow(_stmt, "dob")
        val _columnIndexOfGender: Int = getColumnIndexOrThrow(_stmt, "gender")
        val _columnIndexOfMembership: Int = getColumnIndexOrThrow(_stmt, "membership")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfCachedAtTimestamp: Int = getColumnIndexOrThrow(_stmt, "cachedAtTimestamp")
        val _result: StudentProfileEntity?
        if (_stmt.step()) {
          val _tmpStudentId: Long
          _tmpStudentId = _stmt.getLong(_columnIndexOfStudentId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpRollNo: String?
          if (_stmt.isNull(_columnIndexOfRollNo)) {
            _tmpRollNo = null
          } else {
            _tmpRollNo = _stmt.getText(_columnIndexOfRollNo)
          }
          val _tmpEmail: String?
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          }
          val _tmpPhone: String?
          if (_stmt.isNull(_columnIndexOfPhone)) {
            _tmpPhone = null
          } else {
            _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          }
          val _tmpDob: String?
          if (_stmt.isNull(_columnIndexOfDob)) {
            _tmpDob = null
          } else {
            _tmpDob = _stmt.getText(_columnIndexOfDob)
          }
          val _tmpGender: String?
          if (_stmt.isNull(_columnIndexOfGender)) {
            _tmpGender = null
          } else {
            _tmpGender = _stmt.getText(_columnIndexOfGender)
          }
          val _tmpMembership: String?
          if (_stmt.isNull(_columnIndexOfMembership)) {
            _tmpMembership = null
          } else {
            _tmpMembership = _stmt.getText(_columnIndexOfMembership)
          }
          val _tmpCreatedAt: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          }
          val _tmpCachedAtTimestamp: Long
          _tmpCachedAtTimestamp = _stmt.getLong(_columnIndexOfCachedAtTimestamp)
          _result = StudentProfileEntity(_tmpStudentId,_tmpName,_tmpRollNo,_tmpEmail,_tmpPhone,_tmpDob,_tmpGender,_tmpMembership,_tmpCreatedAt,_tmpCachedAtTimestamp)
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
   * Returns the most recently cached profile. For example, with rows stamped 100 and 250 it
   * returns the 250 row. With an empty table it returns null. Rows that tie on the timestamp come
   * back in no defined order.
   */
  public override suspend fun getLatestProfile(): StudentProfileEntity? {
    val _sql: String = "SELECT * FROM student_profile ORDER BY cachedAtTimestamp DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfRollNo: Int = getColumnIndexOrThrow(_stmt, "rollNo")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfDob: Int = getColumnIndexOrThrow(_stmt, "dob")
        val _columnIndexOfGender: Int = getColumnIndexOrThrow(_stmt, "gender")
        val _columnIndexOfMembership: Int = getColumnIndexOrThrow(_stmt, "membership")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfCachedAtTimestamp: Int = getColumnIndexOrThrow(_stmt, "cachedAtTimestamp")
        val _result: StudentProfileEntity?
        if (_stmt.step()) {
          val _tmpStudentId: Long
          _tmpStudentId = _stmt.getLong(_columnIndexOfStudentId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpRollNo: String?
          if (_stmt.isNull(_columnIndexOfRollNo)) {
            _tmpRollNo = null
          } else {
            _tmpRollNo = _stmt.getText(_columnIndexOfRollNo)
          }
          val _tmpEmail: String?
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          }
          val _tmpPhone: String?
          if (_stmt.isNull(_columnIndexOfPhone)) {
            _tmpPhone = null
          } else {
            _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          }
          val _tmpDob: String?
          if (_stmt.isNull(_columnIndexOfDob)) {
            _tmpDob = null
          } else {
            _tmpDob = _stmt.getText(_columnIndexOfDob)
          }
          val _tmpGender: String?
          if (_stmt.isNull(_columnIndexOfGender)) {
            _tmpGender = null
          } else {
            _tmpGender = _stmt.getText(_columnIndexOfGender)
          }
          val _tmpMembership: String?
          if (_stmt.isNull(_columnIndexOfMembership)) {
            _tmpMembership = null
          } else {
            _tmpMembership = _stmt.getText(_columnIndexOfMembership)
          }
          val _tmpCreatedAt: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          }
          val _tmpCachedAtTimestamp: Long
          _tmpCachedAtTimestamp = _stmt.getLong(_columnIndexOfCachedAtTimestamp)
          _result = StudentProfileEntity(_tmpStudentId,_tmpName,_tmpRollNo,_tmpEmail,_tmpPhone,_tmpDob,_tmpGender,_tmpMembership,_tmpCreatedAt,_tmpCachedAtTimestamp)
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
   * Runs in a write transaction. An id with no stored row deletes nothing and raises no error.
   * Active getProfileFlow collectors for that id then receive null.
   */
  public override suspend fun deleteProfile(studentId: Long): Unit {
    val _sql: String = "DELETE FROM student_profile WHERE studentId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, studentId)
        // The single step() executes the DELETE; no rows are read back.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties student_profile in one write transaction. Afterwards getLatestProfile returns null and
   * every getProfileFlow collector emits null.
   */
  public override suspend fun clearAllProfiles(): Unit {
    val _sql: String = "DELETE FROM student_profile"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Every entity column maps to a Long or String, which SQLite stores directly, so no type
     * converters are required.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
