/*
 * Converts JSON objects to TestResultSummary and back with Moshi, mapping nineteen snake_case keys
 * to constructor parameters. fromJson accepts keys in any order and rejects null for non-null
 * properties. For each key it sees, it clears one bit of a 32-bit mask. toJson writes all nineteen
 * keys in a fixed order. When every key was present the constructor is called directly. Otherwise
 * the Kotlin synthetic defaults constructor is found by reflection, cached in a volatile field,
 * and given the mask so that absent parameters take their declared defaults.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TestResultSummaryJsonAdapter(moshi: Moshi) : JsonAdapter<TestResultSummary>() {
  /**
   * The index of a key in this list is what selectName returns and is also the bit position
   * fromJson clears in its mask, so reordering or inserting a key means renumbering both the when
   * branches and the bit constants.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("result_id", "session_id",
      "attempt_id", "student_id", "test_id", "quiz_id", "test_title", "quiz_title", "title",
      "type", "assessment_type", "marks", "total_questions", "correct", "incorrect", "unanswered",
      "rank", "percentile", "created_at")

  /**
   * Delegates are shared by Kotlin type, not per property, and the name passed is just the first
   * property that uses one; this primitive long delegate also reads student_id and test_id.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "resultId")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "rawSessionId")

  /**
   * This non-null String delegate is shared by test_title, quiz_title, title, marks and
   * created_at; fromJson turns any null it yields into an error.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "testTitle")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "type")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "totalQuestions")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "correct")

  /**
   * Holds the defaults constructor, looked up on the first fromJson call that lacks some key;
   * being volatile, a lookup stored by one thread is seen by others, and a race only repeats the
   * lookup.
   */
  @Volatile
  private var constructorRef: Constructor<TestResultSummary>? = null

  /**
   * A capacity of 39 is exactly the length of GeneratedJsonAdapter(TestResultSummary): 21 + 17 + 1
   * characters.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("TestResultSummary").append(')')
      }

  override fun fromJson(reader: JsonReader): TestResultSummary {
    // Primitive-typed parameters start at 0 rather than null because the reflective path passes
    // them to newInstance, which cannot unbox null into a long or int; while their bit stays set,
    // the value is replaced by the default.
    var resultId: Long? = 0L
    var rawSessionId: Long? = null
    var rawAttemptId: Long? = null
    var studentId: Long? = 0L
    var testId: Long? = 0L
    var rawQuizId: Long? = null
    var testTitle: String? = null
    var rawQuizTitle: String? = null
    var rawTitle: String? = null
    var type: String? = null
    var assessmentType: String? = null
    var marks: String? = null
    var totalQuestions: Int? = 0
    var correct: Int? = null
    var incorrect: Int? = null
    var unanswered: Int? = null
    var rank: Int? = null
    var percentile: String? = null
    var createdAt: String? = null
    // All 32 bits start set, and option index n clears bit n. Bits 19 to 31 are never touched, so
    // after all nineteen keys the mask reads 0xfff80000.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          resultId = longAdapter.fromJson(reader)
          // An explicit null for a non-null property fails here, naming both the Kotlin property
          // and the JSON key, while an absent key is not an error and leaves the default.
          if (resultId == null) {
            throw Util.unexpectedNull("resultId", "result_id", reader)
          }
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // Nullable fields accept JSON null and still clear their bit, so an explicit null
          // replaces any default instead of falling back to it.
          rawSessionId = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          rawAttemptId = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          studentId = longAdapter.fromJson(reader)
          if (studentId == null) {
            throw Util.unexpectedNull("studentId", "student_id", reader)
          }
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          testId = longAdapter.fromJson(reader)
          if (testId == null) {
            throw Util.unexpectedNull("testId", "test_id", reader)
          }
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          rawQuizId = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          testTitle = stringAdapter.fromJson(reader)
          if (testTitle == null) {
            throw Util.unexpectedNull("testTitle", "test_title", reader)
          }
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          rawQuizTitle = stringAdapter.fromJson(reader)
          if (rawQuizTitle == null) {
            throw Util.unexpectedNull("rawQuizTitle", "quiz_title", reader)
          }
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          rawTitle = stringAdapter.fromJson(reader)
          if (rawTitle == null) {
            throw Util.unexpectedNull("rawTitle", "title", reader)
          }
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          type = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          assessmentType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          marks = stringAdapter.fromJson(reader)
          if (marks == null) {
            throw Util.unexpectedNull("marks", "marks", reader)
          }
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          totalQuestions = intAdapter.fromJson(reader)
          if (totalQuestions == null) {
            throw Util.unexpectedNull("totalQuestions", "total_questions", reader)
          }
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          correct = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          incorrect = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          unanswered = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          rank = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          percentile = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          createdAt = stringAdapter.fromJson(reader)
          if (createdAt == null) {
              throw Util.unexpectedNull("createdAt", "created_at", reader)
            }
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, a payload with every key gives 0xfff80000 and takes this branch, while one
    // lacking only percentile keeps bit 17 set (0xfffa0000) and goes the reflective way. The !!
    // calls cannot fail here, since reaching this branch means every required key was read and
    // passed its null check.
    return if (mask0 == 0xfff80000.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      TestResultSummary(
          resultId = resultId!!,
          rawSessionId = rawSessionId,
          rawAttemptId = rawAttemptId,
          studentId = studentId!!,
          testId = testId!!,
          rawQuizId = rawQuizId,
          testTitle = testTitle!!,
          rawQuizTitle = rawQuizTitle!!,
          rawTitle = rawTitle!!,
          type = type,
          assessmentType = assessmentType,
          marks = marks!!,
          totalQuestions = totalQuestions!!,
          correct = correct,
          incorrect = incorrect,
          unanswered = unanswered,
          rank = rank,
          percentile = percentile,
          createdAt = createdAt!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (lazily cached)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<TestResultSummary> = this.constructorRef ?:
          TestResultSummary::class.java.getDeclaredConstructor(Long::class.java,
          Long::class.javaObjectType, Long::class.javaObjectType, Long::class.java,
          Long::class.java, Long::class.javaObjectType, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaObjectType, String::class.java,
          String::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // The lookup lists parameters in constructor order, with primitive classes for non-null
          // Long and Int, then the mask int and DefaultConstructorMarker.
          this.constructorRef = it
        }
      // mask0 tells the constructor which parameters to default, and the marker slot gets null.
      localConstructor.newInstance(
          resultId,
          rawSessionId,
          rawAttemptId,
          studentId,
          testId,
          rawQuizId,
          testTitle,
          rawQuizTitle,
          rawTitle,
          type,
          assessmentType,
          marks,
          totalQuestions,
          correct,
          incorrect,
          unanswered,
          rank,
          percentile,
          createdAt,
          mask0,
          null
      )
    }
  }

  /**
   * All nineteen keys are written in options order; null optional values go to the nullable
   * delegates instead of being skipped here, so whether they appear depends on the writer's null
   * settings.
   */
  override fun toJson(writer: JsonWriter, value_: TestResultSummary?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("result_id")
    longAdapter.toJson(writer, value_.resultId)
    writer.name("session_id")
    nullableLongAdapter.toJson(writer, value_.rawSessionId)
    writer.name("attempt_id")
    nullableLongAdapter.toJson(writer, value_.rawAttemptId)
    writer.name("student_id")
    longAdapter.toJson(writer, value_.studentId)
    writer.name("test_id")
    longAdapter.toJson(writer, value_.testId)
    writer.name("quiz_id")
    nullableLongAdapter.toJson(writer, value_.rawQuizId)
    writer.name("test_title")
    stringAdapter.toJson(writer, value_.testTitle)
    writer.name("quiz_title")
    stringAdapter.toJson(writer, value_.rawQuizTitle)
    writer.name("title")
    stringAdapter.toJson(writer, value_.rawTitle)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value_.type)
    writer.name("assessment_type")
    nullableStringAdapter.toJson(writer, value_.assessmentType)
    writer.name("marks")
    stringAdapter.toJson(writer, value_.marks)
    writer.name("total_questions")
    intAdapter.toJson(writer, value_.totalQuestions)
    writer.name("correct")
    nullableIntAdapter.toJson(writer, value_.correct)
    writer.name("incorrect")
    nullableIntAdapter.toJson(writer, value_.incorrect)
    writer.name("unanswered")
    nullableIntAdapter.toJson(writer, value_.unanswered)
    writer.name("rank")
    nullableIntAdapter.toJson(writer, value_.rank)
    writer.name("percentile")
    nullableStringAdapter.toJson(writer, value_.percentile)
    writer.name("created_at")
    stringAdapter.toJson(writer, value_.createdAt)
    writer.endObject()
  }
}
