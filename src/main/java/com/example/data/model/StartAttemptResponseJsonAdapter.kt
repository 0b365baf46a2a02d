/*
 * Converts StartAttemptResponse to and from JSON with Moshi, mapping each snake_case key to its
 * constructor parameter. Reading matches names against a fixed option list and records in a bit
 * mask which keys appeared. It then builds the object directly when all ten keys were present, or
 * else through the default-argument constructor so that absent keys take their declared defaults.
 * Writing emits only the raw fields, so the derived getters are recomputed from them after any
 * read back.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class StartAttemptResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<StartAttemptResponse>() {
  /**
   * Each name's position here is the index selectName returns, so this order must match the cases
   * in fromJson and the mask bits.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "session_id",
      "attempt_id", "id", "resumed", "test", "quiz", "duration_seconds",
      "time_remaining_seconds", "message")

  /**
   * This adapter serves the four loosely typed keys. Moshi's Any adapter yields Boolean, String,
   * Double, List or Map, which is why the model's getters test for Number and String.
   */
  private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
      "rawSuccess")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "resumed")

  private val nullableTestItemAdapter: JsonAdapter<TestItem?> =
      moshi.adapter(TestItem::class.java, emptySet(), "test")

  private val nullableQuizItemAdapter: JsonAdapter<QuizItem?> =
      moshi.adapter(QuizItem::class.java, emptySet(), "quiz")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "rawDurationSeconds")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  @Volatile
  private var constructorRef: Constructor<StartAttemptResponse>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("StartAttemptResponse").append(')')
    }

  public override fun fromJson(reader: JsonReader): StartAttemptResponse {
    var rawSuccess: Any? = null
    var rawSessionId: Any? = null
    var rawAttemptId: Any? = null
    var rawId: Any? = null
    var resumed: Boolean? = false
    var test: TestItem? = null
    var quiz: QuizItem? = null
    var rawDurationSeconds: Long? = null
    var rawTimeRemainingSeconds: Long? = null
    var message: String? = null
    // The mask starts with all bits set, and each key read clears its bit (success is bit 0,
    // message is bit 9). A bit still set later means "use the default".
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          rawSuccess = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and (1).inv()
        }
        1 -> {
          rawSessionId = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and (2).inv()
        }
        2 -> {
          rawAttemptId = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and (4).inv()
        }
        3 -> {
          rawId = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and (8).inv()
        }
        4 -> {
          // An explicit JSON null for resumed throws instead of falling back to false, because the
          // field is a non-null Boolean.
          resumed = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("resumed",
              "resumed", reader)
          mask0 = mask0 and (16).inv()
        }
        5 -> {
          test = nullableTestItemAdapter.fromJson(reader)
          mask0 = mask0 and (32).inv()
        }
        6 -> {
          quiz = nullableQuizItemAdapter.fromJson(reader)
          mask0 = mask0 and (64).inv()
        }
        7 -> {
          rawDurationSeconds = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (128).inv()
        }
        8 -> {
          rawTimeRemainingSeconds = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (256).inv()
        }
        9 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (512).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffc00 has exactly the low ten bits clear, meaning every key appeared, so no defaults
    // are needed.
    if (mask0 == 0xfffffc00.toInt()) {
      return StartAttemptResponse(
        rawSuccess = rawSuccess,
        rawSessionId = rawSessionId,
        rawAttemptId = rawAttemptId,
        rawId = rawId,
        resumed = resumed!!,
        test = test,
        quiz = quiz,
        rawDurationSeconds = rawDurationSeconds,
        rawTimeRemainingSeconds = rawTimeRemainingSeconds,
        message = message,
      )
    } else {
      // The parameter types mirror the synthetic constructor: the ten fields, then the Int mask
      // and the marker type.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<StartAttemptResponse> = this.constructorRef ?: StartAttemptResponse::class.java.getDeclaredConstructor(Any::class.java, Any::class.java,
          Any::class.java, Any::class.java, Boolean::class.javaPrimitiveType, TestItem::class.java,
          QuizItem::class.java, Long::class.javaObjectType, Long::class.javaObjectType,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // If only resumed was missing, bit 4 (value 16) stays set, so the constructor substitutes
      // false for it and takes the passed values for every other parameter.
      return localConstructor.newInstance(
          rawSuccess,
          rawSessionId,
          rawAttemptId,
          rawId,
          resumed,
          test,
          quiz,
          rawDurationSeconds,
          rawTimeRemainingSeconds,
          message,
          mask0,
          /* DefaultConstructorMarker */ null,
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: StartAttemptResponse?) {
    if (value_ == null) {
      // A null model is rejected here, so callers needing null output must wrap this adapter with
      // nullSafe.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    nullableAnyAdapter.toJson(writer, value_.rawSuccess)
    writer.name("session_id")
    nullableAnyAdapter.toJson(writer, value_.rawSessionId)
    writer.name("attempt_id")
    nullableAnyAdapter.toJson(writer, value_.rawAttemptId)
    writer.name("id")
    nullableAnyAdapter.toJson(writer, value_.rawId)
    writer.name("resumed")
    booleanAdapter.toJson(writer, value_.resumed)
    writer.name("test")
    nullableTestItemAdapter.toJson(writer, value_.test)
    writer.name("quiz")
    nullableQuizItemAdapter.toJson(writer, value_.quiz)
    writer.name("duration_seconds")
    nullableLongAdapter.toJson(writer, value_.rawDurationSeconds)
    writer.name("time_remaining_seconds")
    nullableLongAdapter.toJson(writer, value_.rawTimeRemainingSeconds)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
