/*
 * Converts OneLinerDetailResponse to and from JSON with Moshi, and reads each of the fourteen wire
 * names through an adapter shared by all fields of the same type. fromJson keeps a bit mask of
 * which fields appeared. When all fourteen appear it calls the primary constructor; otherwise it
 * calls the Kotlin defaults constructor through reflection, so absent fields take their declared
 * defaults. That reflective constructor is looked up once and then cached. toJson writes the raw
 * stored fields, not the derived oneLiner or questions, so both "one_liner" and "item" are
 * written.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

// Generated Moshi adapter for OneLinerDetailResponse
@Suppress(
  "ArrayInDataClass",
  "CascadeIf",
  "DEPRECATION",
  "RedundantExplicitType",
  "RedundantVisibilityModifier",
  "unused",
)
public class OneLinerDetailResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<OneLinerDetailResponse>() {
  /**
   * Names are listed in the same order as the when branches in fromJson. selectName returns the
   * index of the name here, or -1 for a name not in the list, so reordering one list without the
   * other would put values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "id", "title",
      "title_hi", "title_en", "subject", "one_liner", "item", "questions", "view_count", "read",
      "total_questions", "progress_percent", "message")

  /**
   * Adapters are per value type and shared, so booleanAdapter serves both "success" and "read".
   * The last argument is a field name that Moshi uses only in its error text.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
      emptySet(), "success")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(),
      "title")

  /**
   * One adapter reads both "one_liner" and "item", since each holds a OneLinerItem.
   */
  private val nullableOneLinerItemAdapter: JsonAdapter<OneLinerItem?> =
      moshi.adapter<OneLinerItem?>(OneLinerItem::class.java, emptySet(), "rawOneLiner")

  /**
   * The parameterized type makes each list element decode through the OneLinerQuestion adapter.
   */
  private val nullableListOfOneLinerQuestionAdapter: JsonAdapter<List<OneLinerQuestion>?> =
      moshi.adapter<List<OneLinerQuestion>?>(Types.newParameterizedType(List::class.java,
      OneLinerQuestion::class.java), emptySet(), "rawQuestions")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
      "viewCount")

  @Volatile
  private var constructorRef: Constructor<OneLinerDetailResponse>? = null

  /**
   * Capacity 44 is the exact length of the built string.
   */
  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("OneLinerDetailResponse").append(')') }

  public override fun fromJson(reader: JsonReader): OneLinerDetailResponse {
    // These starting values mirror the data class defaults but matter only on the direct path,
    // where every field was read and overwritten.
    var success: Boolean? = false
    var id: Long? = null
    var title: String? = null
    var titleHi: String? = null
    var titleEn: String? = null
    var subject: String? = null
    var rawOneLiner: OneLinerItem? = null
    var rawItem: OneLinerItem? = null
    var rawQuestions: List<OneLinerQuestion>? = null
    var viewCount: Int? = 0
    var read: Boolean? = false
    var totalQuestions: Int? = 0
    var progressPercent: Int? = 0
    var message: String? = null
    // Starts with all bits set, and each field that appears clears its own bit, so bit n set means
    // field n was absent. "success" clears bit 0 with and -2, "id" clears bit 1 with -3, and so on
    // up to "message", which clears bit 13 with -8193.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A name repeated in the object is read again and overwrites the earlier value, while its
      // mask bit stays cleared, so the last value wins.
      when (reader.selectName(options)) {
        0 -> {
          // success
          success = booleanAdapter.fromJson(reader)
          // A JSON null for a non-null field fails here through Util.unexpectedNull rather than
          // taking the default; only an absent name falls back to the default.
          if (success == null) {
            throw Util.unexpectedNull("success", "success", reader)
          }
          mask0 = mask0 and -2
        }
        1 -> {
          // id
          id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and -3
        }
        2 -> {
          // title
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and -5
        }
        3 -> {
          // titleHi
          titleHi = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and -9
        }
        4 -> {
          // titleEn
          titleEn = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and -17
        }
        5 -> {
          // subject
          subject = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and -33
        }
        6 -> {
          // rawOneLiner
          rawOneLiner = nullableOneLinerItemAdapter.fromJson(reader)
          mask0 = mask0 and -65
        }
        7 -> {
          // rawItem
          rawItem = nullableOneLinerItemAdapter.fromJson(reader)
          mask0 = mask0 and -129
        }
        8 -> {
          // rawQuestions
          rawQuestions = nullableListOfOneLinerQuestionAdapter.fromJson(reader)
          mask0 = mask0 and -257
        }
        9 -> {
          // viewCount
          viewCount = intAdapter.fromJson(reader)
          if (viewCount == null) {
            throw Util.unexpectedNull("viewCount", "view_count", reader)
          }
          mask0 = mask0 and -513
        }
        10 -> {
          // read
          read = booleanAdapter.fromJson(reader)
          if (read == null) {
            throw Util.unexpectedNull("read", "read", reader)
          }
          mask0 = mask0 and -1025
        }
        11 -> {
          // totalQuestions
          totalQuestions = intAdapter.fromJson(reader)
          if (totalQuestions == null) {
            throw Util.unexpectedNull("totalQuestions", "total_questions", reader)
          }
          mask0 = mask0 and -2049
        }
        12 -> {
          // progressPercent
          progressPercent = intAdapter.fromJson(reader)
          if (progressPercent == null) {
            throw Util.unexpectedNull("progressPercent", "progress_percent", reader)
          }
          mask0 = mask0 and -4097
        }
        13 -> {
          // message
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and -8193
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown names and their values, nested objects included, are consumed so that the
          // reader stays positioned at the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffc000 is -1 with bits 0 to 13 cleared, a value reached only when all fourteen names
    // appeared. For example, a body with just "success" and "one_liner" leaves mask0 = -1 and -2
    // and -65, so only bits 0 and 6 are clear and the else path runs.
    if (mask0 == 0xffffc000.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return OneLinerDetailResponse(
        success = success!!,
        id = id,
        title = title,
        titleHi = titleHi,
        titleEn = titleEn,
        subject = subject,
        rawOneLiner = rawOneLiner,
        rawItem = rawItem,
        rawQuestions = rawQuestions,
        viewCount = viewCount!!,
        read = read!!,
        totalQuestions = totalQuestions!!,
        progressPercent = progressPercent!!,
        message = message
      )
    } else {
      // Some parameters are missing; reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST", "USELESS_CAST")
      val localConstructor: Constructor<OneLinerDetailResponse> = this.constructorRef ?:
          OneLinerDetailResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          Long::class.javaObjectType, String::class.java, String::class.java, String::class.java,
          String::class.java, OneLinerItem::class.java, OneLinerItem::class.java, List::class.java,
          Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The arguments are the fourteen parameters, then mask0, whose set bits tell the defaults
      // constructor which parameters to replace with their declared defaults, then null for the
      // marker slot. In the example above, every field except success and rawOneLiner takes its
      // default, whatever local value is passed.
      return localConstructor.newInstance(
        success,
        id,
        title,
        titleHi,
        titleEn,
        subject,
        rawOneLiner,
        rawItem,
        rawQuestions,
        viewCount,
        read,
        totalQuestions,
        progressPercent,
        message,
        mask0,
        null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: OneLinerDetailResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every stored field is written in declaration order. oneLiner and questions are computed and
    // never written, so a response read from "item" is written back under "item", with "one_liner"
    // carrying its null.
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("id")
    nullableLongAdapter.toJson(writer, value_.id)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("title_hi")
    nullableStringAdapter.toJson(writer, value_.titleHi)
    writer.name("title_en")
    nullableStringAdapter.toJson(writer, value_.titleEn)
    writer.name("subject")
    nullableStringAdapter.toJson(writer, value_.subject)
    writer.name("one_liner")
    nullableOneLinerItemAdapter.toJson(writer, value_.rawOneLiner)
    writer.name("item")
    nullableOneLinerItemAdapter.toJson(writer, value_.rawItem)
    writer.name("questions")
    nullableListOfOneLinerQuestionAdapter.toJson(writer, value_.rawQuestions)
    writer.name("view_count")
    intAdapter.toJson(writer, value_.viewCount)
    writer.name("read")
    booleanAdapter.toJson(writer, value_.read)
    writer.name("total_questions")
    intAdapter.toJson(writer, value_.totalQuestions)
    writer.name("progress_percent")
    intAdapter.toJson(writer, value_.progressPercent)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
