/*
 * Reads and writes rows of the cached_tests table as CachedTestEntity objects, on top of a
 * RoomDatabase that implements TestDao. Writes go through one insert adapter that binds an
 * entity's fourteen fields to an INSERT OR REPLACE statement. Reads prepare a SELECT, bind any
 * arguments, look up column positions by name and rebuild one entity per row. Suspending methods
 * run once on a connection taken through performSuspending. The two Flow methods wrap the same
 * queries in createFlow, so they run again whenever cached_tests changes, including after
 * insertTests or clearTests. Every statement is closed in a finally block, so a failed read still
 * releases it.
 */
package com.example.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.local.entity.CachedTestEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Silences unchecked-cast and local-variable naming warnings for the whole class; the
 * underscore-prefixed locals below would otherwise trip the naming check.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
class TestDao_Impl(
  private val __db: RoomDatabase,
) : TestDao {
  /**
   * Built once per DAO and reused by every insertTests call. It pairs the SQL from createQuery
   * with bind, which is applied to each entity in the list in turn.
   */
  private val __insertAdapterOfCachedTestEntity: EntityInsertAdapter<CachedTestEntity> = object :
      EntityInsertAdapter<CachedTestEntity>() {
    // OR REPLACE replaces a row that collides on a unique constraint, such as the primary key,
    // instead of aborting the insert, so caching the same test again overwrites it. The fourteen
    // placeholders match the column list one for one.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `cached_tests` (`id`,`title`,`excerpt`,`date`,`exam`,`subject`,`series`,`testType`,`access`,`price`,`instructions`,`duration`,`totalQuestions`,`cachedAtTimestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Placeholders are 1-based and must follow the column order in createQuery; changing one
    // without the other stores values in the wrong columns without any error.
    protected override fun bind(statement: SQLiteStatement, entity: CachedTestEntity) {
      // id and title are non-null in the entity, so they are bound directly with no null branch.
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.title)
      val _tmpExcerpt: String? = entity.excerpt
      // Each nullable string needs an explicit bindNull because bindText takes a non-null String.
      // The same pattern repeats for every optional column down to instructions.
      if (_tmpExcerpt == null) {
        statement.bindNull(3)
      } else {
        statement.bindText(3, _tmpExcerpt)
      }
      val _tmpDate: String? = entity.date
      if (_tmpDate == null) {
        statement.bindNull(4)
      } else {
        statement.bindText(4, _tmpDate)
      }
      val _tmpExam: String? = entity.exam
      if (_tmpExam == null) {
        statement.bindNull(5)
      } else {
        statement.bindText(5, _tmpExam)
      }
      val _tmpSubject: String? = entity.subject
      if (_tmpSubject == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpSubject)
      }
      val _tmpSeries: String? = entity.series
      if (_tmpSeries == null) {
        statement.bindNull(7)
      } else {
        statement.bindText(7, _tmpSeries)
      }
      val _tmpTestType: String? = entity.testType
      if (_tmpTestType == null) {
        statement.bindNull(8)
      } else {
        statement.bindText(8, _tmpTestType)
      }
      // access is non-null, unlike its neighbours, so it skips the null check.
      statement.bindText(9, entity.access)
      val _tmpPrice: String? = entity.price
      if (_tmpPrice == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpPrice)
      }
      val _tmpInstructions: String? = entity.instructions
      if (_tmpInstructions == null) {
        statement.bindNull(11)
      } else {
        statement.bindText(11, _tmpInstructions)
      }
      // SQLite integers are 64-bit, so the Int fields are widened with toLong for binding, and the
      // readers narrow them back with toInt.
      statement.bindLong(12, entity.duration.toLong())
      statement.bindLong(13, entity.totalQuestions.toLong())
      statement.bindLong(14, entity.cachedAtTimestamp)
    }
  }

  /**
   * Inserts the whole list through the adapter; an empty list writes nothing. Conflicts are
   * resolved row by row by OR REPLACE, so if two entities in one list share a key, the later one
   * is the one left stored.
   */
  public override suspend fun insertTests(tests: List<CachedTestEntity>) {
    // The flags mean not read-only and inside a transaction. If any bind or insert throws, the
    // transaction is rolled back, so a list is stored either completely or not at all.
    return performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfCachedTestEntity.insert(_connection, tests)
    }
  }

  /**
   * Emits the whole table, highest id first, and emits again each time cached_tests is invalidated
   * by a write through this database. An empty table emits an empty list rather than nothing.
   */
  public override fun getAllTestsFlow(): Flow<List<CachedTestEntity>> {
    // The order is by id alone, so rows come back highest id first whatever their
    // cachedAtTimestamp.
    val _sql: String = "SELECT * FROM cached_tests ORDER BY id DESC"
    // The table-name array is what ties re-querying to invalidation: only writes to the listed
    // tables trigger a new emission. The false means the query is not wrapped in a transaction.
    return createFlow(__db, false, arrayOf("cached_tests")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions are looked up by name rather than assumed from SELECT *, so adding or
        // reordering table columns does not shift the mapping. A missing column throws here,
        // before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfExcerpt: Int = getColumnIndexOrThrow(_stmt, "excerpt")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfExam: Int = getColumnIndexOrThrow(_stmt, "exam")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
        val _columnIndexOfTestType: Int = getColumnIndexOrThrow(_stmt, "testType")
        val _columnIndexOfAccess: Int = getColumnIndexOrThrow(_stmt, "access")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfInstructions: Int = getColumnIndexOrThrow(_stmt, "instructions")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfTotalQuestions: Int = getColumnIndexOrThrow(_stmt, "totalQuestions")
        val _columnIndexOfCachedAtTimestamp: Int = getColumnIndexOrThrow(_stmt, "cachedAtTimestamp")
        // A fresh list is built on each run, so every emission is a separate list object.
        val _result: MutableList<CachedTestEntity> = mutableListOf()
        // step() advances one row and returns false after the last, so a query with zero rows
        // leaves _result empty.
        while (_stmt.step()) {
          val _item: CachedTestEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          // Each optional column is checked with isNull first, so a stored NULL becomes a Kotlin
          // null rather than being read as text.
          val _tmpExcerpt: String?
          if (_stmt.isNull(_columnIndexOfExcerpt)) {
            _tmpExcerpt = null
          } else {
            _tmpExcerpt = _stmt.getText(_columnIndexOfExcerpt)
          }
          val _tmpDate: String?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmpDate = null
          } else {
            _tmpDate = _stmt.getText(_columnIndexOfDate)
          }
          val _tmpExam: String?
          if (_stmt.isNull(_columnIndexOfExam)) {
            _tmpExam = null
          } else {
            _tmpExam = _stmt.getText(_columnIndexOfExam)
          }
          val _tmpSubject: String?
          if (_stmt.isNull(_columnIndexOfSubject)) {
            _tmpSubject = null
          } else {
            _tmpSubject = _stmt.getText(_columnIndexOfSubject)
          }
          val _tmpSeries: String?
          if (_stmt.isNull(_columnIndexOfSeries)) {
            _tmpSeries = null
          } else {
            _tmpSeries = _stmt.getText(_columnIndexOfSeries)
          }
          val _tmpTestType: String?
          if (_stmt.isNull(_columnIndexOfTestType)) {
            _tmpTestType = null
          } else {
            _tmpTestType = _stmt.getText(_columnIndexOfTestType)
          }
          // access is read without a null check because the entity field is non-null, and bind
          // always writes a value for it.
          val _tmpAccess: String
          _tmpAccess = _stmt.getText(_columnIndexOfAccess)
          val _tmpPrice: String?
          if (_stmt.isNull(_columnIndexOfPrice)) {
            _tmpPrice = null
          } else {
            _tmpPrice = _stmt.getText(_columnIndexOfPrice)
          }
          val _tmpInstructions: String?
          if (_stmt.isNull(_columnIndexOfInstructions)) {
            _tmpInstructions = null
          } else {
            _tmpInstructions = _stmt.getText(_columnIndexOfInstructions)
          }
          val _tmpDuration: Int
          // The column is read as a 64-bit Long and then narrowed. toInt keeps only the low 32
          // bits, so a stored 3000000000 would come back as -1294967296.
          _tmpDuration = _stmt.getLong(_columnIndexOfDuration).toInt()
          val _tmpTotalQuestions: Int
          _tmpTotalQuestions = _stmt.getLong(_columnIndexOfTotalQuestions).toInt()
          val _tmpCachedAtTimestamp: Long
          _tmpCachedAtTimestamp = _stmt.getLong(_columnIndexOfCachedAtTimestamp)
          // Constructor arguments are positional and must stay in the entity's parameter order,
          // which is the same order the insert adapter binds.
          _item =
              CachedTestEntity(_tmpId,_tmpTitle,_tmpExcerpt,_tmpDate,_tmpExam,_tmpSubject,_tmpSeries,_tmpTestType,_tmpAccess,_tmpPrice,_tmpInstructions,_tmpDuration,_tmpTotalQuestions,_tmpCachedAtTimestamp)
          _result.add(_item)
        }
        // The lambda's last expression is the value createFlow emits for this run.
        _result
      } finally {
        // Closing in finally releases the statement even if a column lookup or a read throws.
        _stmt.close()
      }
    }
  }

  /**
   * One-shot counterpart of getAllTestsFlow: the same query and row mapping, but it runs once and
   * returns the current snapshot.
   */
  public override suspend fun getAllTests(): List<CachedTestEntity> {
    val _sql: String = "SELECT * FROM cached_tests ORDER BY id DESC"
    // The flags mean read-only and outside a transaction, which is enough for a single SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfExcerpt: Int = getColumnIndexOrThrow(_stmt, "excerpt")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfExam: Int = getColumnIndexOrThrow(_stmt, "exam")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
        val _columnIndexOfTestType: Int = getColumnIndexOrThrow(_stmt, "testType")
        val _columnIndexOfAccess: Int = getColumnIndexOrThrow(_stmt, "access")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfInstructions: Int = getColumnIndexOrThrow(_stmt, "instructions")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfTotalQuestions: Int = getColumnIndexOrThrow(_stmt, "totalQuestions")
        val _columnIndexOfCachedAtTimestamp: Int = getColumnIndexOrThrow(_stmt, "cachedAtTimestamp")
        val _result: MutableList<CachedTestEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CachedTestEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpExcerpt: String?
          if (_stmt.isNull(_columnIndexOfExcerpt)) {
            _tmpExcerpt = null
          } else {
            _tmpExcerpt = _stmt.getText(_columnIndexOfExcerpt)
          }
          val _tmpDate: String?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmpDate = null
          } else {
            _tmpDate = _stmt.getText(_columnIndexOfDate)
          }
          val _tmpExam: String?
          if (_stmt.isNull(_columnIndexOfExam)) {
            _tmpExam = null
          } else {
            _tmpExam = _stmt.getText(_columnIndexOfExam)
          }
          val _tmpSubject: String?
          if (_stmt.isNull(_columnIndexOfSubject)) {
            _tmpSubject = null
          } else {
            _tmpSubject = _stmt.getText(_columnIndexOfSubject)
          }
          val _tmpSeries: String?
          if (_stmt.isNull(_columnIndexOfSeries)) {
            _tmpSeries = null
          } else {
            _tmpSeries = _stmt.getText(_columnIndexOfSeries)
          }
          val _tmpTestType: String?
          if (_stmt.isNull(_columnIndexOfTestType)) {
            _tmpTestType = null
          } else {
            _tmpTestType = _stmt.getText(_columnIndexOfTestType)
          }
          val _tmpAccess: String
          _tmpAccess = _stmt.getText(_columnIndexOfAccess)
          val _tmpPrice: String?
          if (_stmt.isNull(_columnIndexOfPrice)) {
            _tmpPrice = null
          } else {
            _tmpPrice = _stmt.getText(_columnIndexOfPrice)
          }
          val _tmpInstructions: String?
          if (_stmt.isNull(_columnIndexOfInstructions)) {
            _tmpInstructions = null
          } else {
            _tmpInstructions = _stmt.getText(_columnIndexOfInstructions)
          }
          val _tmpDuration: Int
          _tmpDuration = _stmt.getLong(_columnIndexOfDuration).toInt()
          val _tmpTotalQuestions: Int
          _tmpTotalQuestions = _stmt.getLong(_columnIndexOfTotalQuestions).toInt()
          val _tmpCachedAtTimestamp: Long
          _tmpCachedAtTimestamp = _stmt.getLong(_columnIndexOfCachedAtTimestamp)
          _item =
              CachedTestEntity(_tmpId,_tmpTitle,_tmpExcerpt,_tmpDate,_tmpExam,_tmpSubject,_tmpSeries,_tmpTestType,_tmpAccess,_tmpPrice,_tmpInstructions,_tmpDuration,_tmpTotalQuestions,_tmpCachedAtTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the row whose id equals testId, or null when there is none.
   */
  public override suspend fun getTestById(testId: Long): CachedTestEntity? {
    // LIMIT 1 stops the scan after the first match, so at most one entity is built.
    val _sql: String = "SELECT * FROM cached_tests WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // testId is the only argument and is bound at position 1 before the first step.
        _stmt.bindLong(_argIndex, testId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfExcerpt: Int = getColumnIndexOrThrow(_stmt, "excerpt")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfExam: Int = getColumnIndexOrThrow(_stmt, "exam")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
        val _columnIndexOfTestType: Int = getColumnIndexOrThrow(_stmt, "testType")
        val _columnIndexOfAccess: Int = getColumnIndexOrThrow(_stmt, "access")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfInstructions: Int = getColumnIndexOrThrow(_stmt, "instructions")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfTotalQuestions: Int = getColumnIndexOrThrow(_stmt, "totalQuestions")
        val _columnIndexOfCachedAtTimestamp: Int = getColumnIndexOrThrow(_stmt, "cachedAtTimestamp")
        val _result: CachedTestEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpExcerpt: String?
          if (_stmt.isNull(_columnIndexOfExcerpt)) {
            _tmpExcerpt = null
          } else {
            _tmpExcerpt = _stmt.getText(_columnIndexOfExcerpt)
          }
          val _tmpDate: String?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmpDate = null
          } else {
            _tmpDate = _stmt.getText(_columnIndexOfDate)
          }
          val _tmpExam: String?
          if (_stmt.isNull(_columnIndexOfExam)) {
            _tmpExam = null
          } else {
            _tmpExam = _stmt.getText(_columnIndexOfExam)
          }
          val _tmpSubject: String?
          if (_stmt.isNull(_columnIndexOfSubject)) {
            _tmpSubject = null
          } else {
            _tmpSubject = _stmt.getText(_columnIndexOfSubject)
          }
          val _tmpSeries: String?
          if (_stmt.isNull(_columnIndexOfSeries)) {
            _tmpSeries = null
          } else {
            _tmpSeries = _stmt.getText(_columnIndexOfSeries)
          }
          val _tmpTestType: String?
          if (_stmt.isNull(_columnIndexOfTestType)) {
            _tmpTestType = null
          } else {
            _tmpTestType = _stmt.getText(_columnIndexOfTestType)
          }
          val _tmpAccess: String
          _tmpAccess = _stmt.getText(_columnIndexOfAccess)
          val _tmpPrice: String?
          if (_stmt.isNull(_columnIndexOfPrice)) {
            _tmpPrice = null
          } else {
            _tmpPrice = _stmt.getText(_columnIndexOfPrice)
          }
          val _tmpInstructions: String?
          if (_stmt.isNull(_columnIndexOfInstructions)) {
            _tmpInstructions = null
          } else {
            _tmpInstructions = _stmt.getText(_columnIndexOfInstructions)
          }
          val _tmpDuration: Int
          _tmpDuration = _stmt.getLong(_columnIndexOfDuration).toInt()
          val _tmpTotalQuestions: Int
          _tmpTotalQuestions = _stmt.getLong(_columnIndexOfTotalQuestions).toInt()
          val _tmpCachedAtTimestamp: Long
          _tmpCachedAtTimestamp = _stmt.getLong(_columnIndexOfCachedAtTimestamp)
          _result =
              CachedTestEntity(_tmpId,_tmpTitle,_tmpExcerpt,_tmpDate,_tmpExam,_tmpSubject,_tmpSeries,_tmpTestType,_tmpAccess,_tmpPrice,_tmpInstructions,_tmpDuration,_tmpTotalQuestions,_tmpCachedAtTimestamp)
        } else {
          // A missing id yields null rather than an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observes one test: it emits the matching entity or null, and runs the lookup again on any
   * change to cached_tests, including writes to other rows.
   */
  public override fun getTestByIdFlow(testId: Long): Flow<CachedTestEntity?> {
    val _sql: String = "SELECT * FROM cached_tests WHERE id = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("cached_tests")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // testId is captured by the lambda and bound again on every re-query.
        _stmt.bindLong(_argIndex, testId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfExcerpt: Int = getColumnIndexOrThrow(_stmt, "excerpt")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfExam: Int = getColumnIndexOrThrow(_stmt, "exam")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
        val _columnIndexOfTestType: Int = getColumnIndexOrThrow(_stmt, "testType")
        val _columnIndexOfAccess: Int = getColumnIndexOrThrow(_stmt, "access")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfInstructions: Int = getColumnIndexOrThrow(_stmt, "instructions")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfTotalQuestions: Int = getColumnIndexOrThrow(_stmt, "totalQuestions")
        val _columnIndexOfCachedAtTimestamp: Int = getColumnIndexOrThrow(_stmt, "cachedAtTimestamp")
        val _result: CachedTestEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpExcerpt: String?
          if (_stmt.isNull(_columnIndexOfExcerpt)) {
            _tmpExcerpt = null
          } else {
            _tmpExcerpt = _stmt.getText(_columnIndexOfExcerpt)
          }
          val _tmpDate: String?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmpDate = null
          } else {
            _tmpDate = _stmt.getText(_columnIndexOfDate)
          }
          val _tmpExam: String?
          if (_stmt.isNull(_columnIndexOfExam)) {
            _tmpExam = null
          } else {
            _tmpExam = _stmt.getText(_columnIndexOfExam)
          }
          val _tmpSubject: String?
          if (_stmt.isNull(_columnIndexOfSubject)) {
            _tmpSubject = null
          } else {
            _tmpSubject = _stmt.getText(_columnIndexOfSubject)
          }
          val _tmpSeries: String?
          if (_stmt.isNull(_columnIndexOfSeries)) {
            _tmpSeries = null
          } else {
            _tmpSeries = _stmt.getText(_columnIndexOfSeries)
          }
          val _tmpTestType: String?
          if (_stmt.isNull(_columnIndexOfTestType)) {
            _tmpTestType = null
          } else {
            _tmpTestType = _stmt.getText(_columnIndexOfTestType)
          }
          val _tmpAccess: String
          _tmpAccess = _stmt.getText(_columnIndexOfAccess)
          val _tmpPrice: String?
          if (_stmt.isNull(_columnIndexOfPrice)) {
            _tmpPrice = null
          } else {
            _tmpPrice = _stmt.getText(_columnIndexOfPrice)
          }
          val _tmpInstructions: String?
          if (_stmt.isNull(_columnIndexOfInstructions)) {
            _tmpInstructions = null
          } else {
            _tmpInstructions = _stmt.getText(_columnIndexOfInstructions)
          }
          val _tmpDuration: Int
          _tmpDuration = _stmt.getLong(_columnIndexOfDuration).toInt()
          val _tmpTotalQuestions: Int
          _tmpTotalQuestions = _stmt.getLong(_columnIndexOfTotalQuestions).toInt()
          val _tmpCachedAtTimestamp: Long
          _tmpCachedAtTimestamp = _stmt.getLong(_columnIndexOfCachedAtTimestamp)
          _result =
              CachedTestEntity(_tmpId,_tmpTitle,_tmpExcerpt,_tmpDate,_tmpExam,_tmpSubject,_tmpSeries,_tmpTestType,_tmpAccess,_tmpPrice,_tmpInstructions,_tmpDuration,_tmpTotalQuestions,_tmpCachedAtTimestamp)
        } else {
          // If the row is deleted later, the next emission is null.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Filters cached tests by free text, exam and subject. Each filter is switched off when its
   * argument is null or empty, so three null arguments return every row, highest id first.
   */
  public override suspend fun searchTests(
    query: String?,
    exam: String?,
    subject: String?,
  ): List<CachedTestEntity> {
    // Each argument appears several times in the SQL, so it is bound once per placeholder: query
    // fills positions 1 to 6, exam 7 to 9 and subject 10 to 12. trimMargin strips the leading bar
    // from each line. The text filter is a substring LIKE, case-insensitive for ASCII in SQLite by
    // default, while exam and subject use exact, case-sensitive equality.
    val _sql: String =
        """
        |
        |        SELECT * FROM cached_tests 
        |        WHERE (? IS NULL OR ? = '' OR title LIKE '%' || ? || '%' OR excerpt LIKE '%' || ? || '%' OR exam LIKE '%' || ? || '%' OR subject LIKE '%' || ? || '%')
        |        AND (? IS NULL OR ? = '' OR exam = ?)
        |        AND (? IS NULL OR ? = '' OR subject = ?)
        |        ORDER BY id DESC
        |    
        """.trimMargin()
    // Worked case: query "bio", exam null and subject "Math" keep a row titled "Biology" whose
    // subject is exactly "Math". The title LIKE matches despite the case difference, the exam
    // clause passes through ? IS NULL, and the subject clause requires equality. A NULL excerpt
    // makes its own LIKE unknown, but the OR still succeeds through title.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // _argIndex is reassigned before each bind. Keeping these numbers in step with the
        // placeholder order in _sql is what sends each value to its intended clause.
        var _argIndex: Int = 1
        if (query == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, query)
        }
        // Positions 2 to 6 repeat the same query value, first for the empty-string check and then
        // for the four LIKE comparisons.
        _argIndex = 2
        if (query == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, query)
        }
        _argIndex = 3
        if (query == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, query)
        }
        _argIndex = 4
        if (query == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, query)
        }
        _argIndex = 5
        if (query == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, query)
        }
        _argIndex = 6
        if (query == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, query)
        }
        // Positions 7 to 9 feed the exam clause: the null check, the empty check, then the exact
        // match.
        _argIndex = 7
        if (exam == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, exam)
        }
        _argIndex = 8
        if (exam == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, exam)
        }
        _argIndex = 9
        if (exam == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, exam)
        }
        // Positions 10 to 12 do the same for subject.
        _argIndex = 10
        if (subject == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, subject)
        }
        _argIndex = 11
        if (subject == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, subject)
        }
        _argIndex = 12
        if (subject == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, subject)
        }
        // Column lookups come after all twelve binds; the row mapping below is the same as in the
        // other readers.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfExcerpt: Int = getColumnIndexOrThrow(_stmt, "excerpt")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfExam: Int = getColumnIndexOrThrow(_stmt, "exam")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
        val _columnIndexOfTestType: Int = getColumnIndexOrThrow(_stmt, "testType")
        val _columnIndexOfAccess: Int = getColumnIndexOrThrow(_stmt, "access")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfInstructions: Int = getColumnIndexOrThrow(_stmt, "instructions")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfTotalQuestions: Int = getColumnIndexOrThrow(_stmt, "totalQuestions")
        val _columnIndexOfCachedAtTimestamp: Int = getColumnIndexOrThrow(_stmt, "cachedAtTimestamp")
        val _result: MutableList<CachedTestEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CachedTestEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpExcerpt: String?
          if (_stmt.isNull(_columnIndexOfExcerpt)) {
            _tmpExcerpt = null
          } else {
            _tmpExcerpt = _stmt.getText(_columnIndexOfExcerpt)
          }
          val _tmpDate: String?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmpDate = null
          } else {
            _tmpDate = _stmt.getText(_columnIndexOfDate)
          }
          val _tmpExam: String?
          if (_stmt.isNull(_columnIndexOfExam)) {
            _tmpExam = null
          } else {
            _tmpExam = _stmt.getText(_columnIndexOfExam)
          }
          val _tmpSubject: String?
          if (_stmt.isNull(_columnIndexOfSubject)) {
            _tmpSubject = null
          } else {
            _tmpSubject = _stmt.getText(_columnIndexOfSubject)
          }
          val _tmpSeries: String?
          if (_stmt.isNull(_columnIndexOfSeries)) {
            _tmpSeries = null
          } else {
            _tmpSeries = _stmt.getText(_columnIndexOfSeries)
          }
          val _tmpTestType: String?
          if (_stmt.isNull(_columnIndexOfTestType)) {
            _tmpTestType = null
          } else {
            _tmpTestType = _stmt.getText(_columnIndexOfTestType)
          }
          val _tmpAccess: String
          _tmpAccess = _stmt.getText(_columnIndexOfAccess)
          val _tmpPrice: String?
          if (_stmt.isNull(_columnIndexOfPrice)) {
            _tmpPrice = null
          } else {
            _tmpPrice = _stmt.getText(_columnIndexOfPrice)
          }
          val _tmpInstructions: String?
          if (_stmt.isNull(_columnIndexOfInstructions)) {
            _tmpInstructions = null
          } else {
            _tmpInstructions = _stmt.getText(_columnIndexOfInstructions)
          }
          val _tmpDuration: Int
          _tmpDuration = _stmt.getLong(_columnIndexOfDuration).toInt()
          val _tmpTotalQuestions: Int
          _tmpTotalQuestions = _stmt.getLong(_columnIndexOfTotalQuestions).toInt()
          val _tmpCachedAtTimestamp: Long
          _tmpCachedAtTimestamp = _stmt.getLong(_columnIndexOfCachedAtTimestamp)
          _item =
              CachedTestEntity(_tmpId,_tmpTitle,_tmpExcerpt,_tmpDate,_tmpExam,_tmpSubject,_tmpSeries,_tmpTestType,_tmpAccess,_tmpPrice,_tmpInstructions,_tmpDuration,_tmpTotalQuestions,_tmpCachedAtTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every cached row. Observers of the two Flow methods then run their queries again and
   * see an empty list or null.
   */
  public override suspend fun clearTests() {
    val _sql: String = "DELETE FROM cached_tests"
    // Runs as a write inside a transaction, the same as insertTests.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // DELETE returns no rows, so a single step executes it and its boolean result is ignored.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Every column maps to Long, Int or String, so no type converters are needed and this returns
     * an empty list.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
