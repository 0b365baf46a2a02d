package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

import com.example.data.local.dao.DemoAttemptDao
import com.example.data.local.dao.DemoAttemptDao_Impl
import com.example.data.local.dao.SessionDao
import com.example.data.local.dao.SessionDao_Impl
import com.example.data.local.dao.StudentProfileDao
import com.example.data.local.dao.StudentProfileDao_Impl
import com.example.data.local.dao.TestDao
import com.example.data.local.dao.TestDao_Impl

import javax.annotation.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class SoloTutesDatabase_Impl : SoloTutesDatabase() {
  private val _testDao: Lazy<TestDao> = lazy {
    TestDao_Impl(this)
  }

  private val _studentProfileDao: Lazy<StudentProfileDao> = lazy {
    StudentProfileDao_Impl(this)
  }

  private val _sessionDao: Lazy<SessionDao> = lazy {
    SessionDao_Impl(this)
  }

  private val _demoAttemptDao: Lazy<DemoAttemptDao> = lazy {
    DemoAttemptDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(4,
        "57577b099df93564078d57ed38f9c8d6", "abb07db3ebb006b95dc3b13779e99e9b") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_tests` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `excerpt` TEXT, `date` TEXT, `exam` TEXT, `subject` TEXT, `series` TEXT, `testType` TEXT, `access` TEXT NOT NULL, `price` TEXT, `instructions` TEXT, `duration` INTEGER NOT NULL, `totalQuestions` INTEGER NOT NULL, `cachedAtTimestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `student_profile` (`studentId` INTEGER NOT NULL, `name` TEXT NOT NULL, `rollNo` TEXT, `email` TEXT, `phone` TEXT, `dob` TEXT, `gender` TEXT, `membership` TEXT, `createdAt` TEXT, `cachedAtTimestamp` INTEGER NOT NULL, PRIMARY KEY(`studentId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `active_attempt_session` (`sessionId` INTEGER NOT NULL, `testId` INTEGER NOT NULL, `testTitle` TEXT NOT NULL, `durationMinutes` INTEGER NOT NULL, `startedAtTimestamp` INTEGER NOT NULL, PRIMARY KEY(`sessionId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `demo_attempts` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `testId` INTEGER NOT NULL, `testTitle` TEXT NOT NULL, `sessionId` INTEGER NOT NULL, `marks` TEXT NOT NULL, `totalQuestions` INTEGER NOT NULL, `correct` INTEGER NOT NULL, `incorrect` INTEGER NOT NULL, `unanswered` INTEGER NOT NULL, `answersJson` TEXT NOT NULL, `completedAtTimestamp` INTEGER NOT NULL, `isSynchronized` INTEGER NOT NULL, `syncAttemptedAt` INTEGER, `syncErrorMessage` TEXT)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '57577b099df93564078d57ed38f9c8d6')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `cached_tests`")
        connection.execSQL("DROP TABLE IF EXISTS `student_profile`")
        connection.execSQL("DROP TABLE IF EXISTS `active_attempt_session`")
        connection.execSQL("DROP TABLE IF EXISTS `demo_attempts`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsCachedTests: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCachedTests.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedTests.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedTests.put("excerpt", TableInfo.Column("excerpt", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedTests.put("date", TableInfo.Column("date", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedTests.put("exam", TableInfo.Column("exam", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedTests.put("subject", TableInfo.Column("subject", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedTests.put("series", TableInfo.Column("series", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedTests.put("testType", TableInfo.Column("testType", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedTests.put("access", TableInfo.Column("access", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedTests.put("price", TableInfo.Column("price", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedTests.put("instructions", TableInfo.Column("instructions", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedTests.put("duration", TableInfo.Column("duration", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedTests.put("totalQuestions", TableInfo.Column("totalQuestions", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedTests.put("cachedAtTimestamp", TableInfo.Column("cachedAtTimestamp",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCachedTests: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCachedTests: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCachedTests: TableInfo = TableInfo("cached_tests", _columnsCachedTests,
            _foreignKeysCachedTests, _indicesCachedTests)
        val _existingCachedTests: TableInfo = read(connection, "cached_tests")
        if (!_infoCachedTests.equals(_existingCachedTests)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |cached_tests(com.example.data.local.entity.CachedTestEntity).
              | Expected:
              |""".trimMargin() + _infoCachedTests + """
              |
              | Found:
              |""".trimMargin() + _existingCachedTests)
        }
        val _columnsStudentProfile: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsStudentProfile.put("studentId", TableInfo.Column("studentId", "INTEGER", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStudentProfile.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStudentProfile.put("rollNo", TableInfo.Column("rollNo", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStudentProfile.put("email", TableInfo.Column("email", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStudentProfile.put("phone", TableInfo.Column("phone", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStudentProfile.put("dob", TableInfo.Column("dob", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStudentProfile.put("gender", TableInfo.Column("gender", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStudentProfile.put("membership", TableInfo.Column("membership", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStudentProfile.put("createdAt", TableInfo.Column("createdAt", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStudentProfile.put("cachedAtTimestamp", TableInfo.Column("cachedAtTimestamp",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysStudentProfile: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesStudentProfile: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoStudentProfile: TableInfo = TableInfo("student_profile", _columnsStudentProfile,
            _foreignKeysStudentProfile, _indicesStudentProfile)
        val _existingStudentProfile: TableInfo = read(connection, "student_profile")
        if (!_infoStudentProfile.equals(_existingStudentProfile)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |student_profile(com.example.data.local.entity.StudentProfileEntity).
              | Expected:
              |""".trimMargin() + _infoStudentProfile + """
              |
              | Found:
              |""".trimMargin() + _existingStudentProfile)
        }
        val _columnsActiveAttemptSession: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsActiveAttemptSession.put("sessionId", TableInfo.Column("sessionId", "INTEGER",
            true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveAttemptSession.put("testId", TableInfo.Column("testId", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveAttemptSession.put("testTitle", TableInfo.Column("testTitle", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveAttemptSession.put("durationMinutes", TableInfo.Column("durationMinutes",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveAttemptSession.put("startedAtTimestamp", TableInfo.Column("startedAtTimestamp",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysActiveAttemptSession: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesActiveAttemptSession: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoActiveAttemptSession: TableInfo = TableInfo("active_attempt_session",
            _columnsActiveAttemptSession, _foreignKeysActiveAttemptSession,
            _indicesActiveAttemptSession)
        val _existingActiveAttemptSession: TableInfo = read(connection, "active_attempt_session")
        if (!_infoActiveAttemptSession.equals(_existingActiveAttemptSession)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |active_attempt_session(com.example.data.local.entity.ActiveSessionEntity).
              | Expected:
              |""".trimMargin() + _infoActiveAttemptSession + """
              |
              | Found:
              |""".trimMargin() + _existingActiveAttemptSession)
        }
        val _columnsDemoAttempts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDemoAttempts.put("localId", TableInfo.Column("localId", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDemoAttempts.put("testId", TableInfo.Column("testId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDemoAttempts.put("testTitle", TableInfo.Column("testTitle", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDemoAttempts.put("sessionId", TableInfo.Column("sessionId", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDemoAttempts.put("marks", TableInfo.Column("marks", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDemoAttempts.put("totalQuestions", TableInfo.Column("totalQuestions", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDemoAttempts.put("correct", TableInfo.Column("correct", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDemoAttempts.put("incorrect", TableInfo.Column("incorrect", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDemoAttempts.put("unanswered", TableInfo.Column("unanswered", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDemoAttempts.put("answersJson", TableInfo.Column("answersJson", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDemoAttempts.put("completedAtTimestamp", TableInfo.Column("completedAtTimestamp",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDemoAttempts.put("isSynchronized", TableInfo.Column("isSynchronized", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDemoAttempts.put("syncAttemptedAt", TableInfo.Column("syncAttemptedAt", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDemoAttempts.put("syncErrorMessage", TableInfo.Column("syncErrorMessage", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDemoAttempts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDemoAttempts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDemoAttempts: TableInfo = TableInfo("demo_attempts", _columnsDemoAttempts,
            _foreignKeysDemoAttempts, _indicesDemoAttempts)
        val _existingDemoAttempts: TableInfo = read(connection, "demo_attempts")
        if (!_infoDemoAttempts.equals(_existingDemoAttempts)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |demo_attempts(com.example.data.local.entity.DemoAttemptEntity).
              | Expected:
              |""".trimMargin() + _infoDemoAttempts + """
              |
              | Found:
              |""".trimMargin() + _existingDemoAttempts)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "cached_tests",
        "student_profile", "active_attempt_session", "demo_attempts")
  }

  public override fun clearAllTables() {
    super.performClear(false, "cached_tests", "student_profile", "active_attempt_session",
        "demo_attempts")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(TestDao::class, TestDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(StudentProfileDao::class, StudentProfileDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SessionDao::class, SessionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DemoAttemptDao::class, DemoAttemptDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun testDao(): TestDao = _testDao.value

  public override fun studentProfileDao(): StudentProfileDao = _studentProfileDao.value

  public override fun sessionDao(): SessionDao = _sessionDao.value

  public override fun demoAttemptDao(): DemoAttemptDao = _demoAttemptDao.value
}
