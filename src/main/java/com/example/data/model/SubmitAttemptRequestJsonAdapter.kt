/*
 * Converts SubmitAttemptRequest to and from JSON objects with the keys session_id and attempt_id,
 * reading and writing both through one non-null Long adapter. fromJson clears mask bit 0 or 1 as
 * each key arrives. With both keys present it calls the constructor directly; otherwise it passes
 * the mask to the defaults constructor, which is looked up once and kept in constructorRef.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SubmitAttemptRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SubmitAttemptRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("session_id", "attempt_id")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "sessionId")

  @Volatile
  private var constructorRef: Constructor<SubmitAttemptRequest>? = null

  /**
   * Capacity 42 equals the length of the resulting text.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("SubmitAttemptRequest").append(')')
  }

  public override fun fromJson(reader: JsonReader): SubmitAttemptRequest {
    // The 0L starting values are only placeholders: a missing key is handled through the mask, and
    // a JSON null throws, so a value that was read is never null.
    var sessionId: Long? = 0L
    var attemptId: Long? = 0L
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          sessionId = longAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("sessionId", "session_id", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          attemptId = longAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("attemptId", "attempt_id", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc means bits 0 and 1 are both clear. With only session_id given, mask0 is
    // 0xfffffffe and attemptId gets its default of 0 through the reflective constructor.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return SubmitAttemptRequest(
        sessionId = sessionId!!,
        attemptId = attemptId!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<SubmitAttemptRequest> = this.constructorRef ?:
          SubmitAttemptRequest::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
          Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          sessionId,
          attemptId,
          mask0,
          null
      )
    }
  }

  /**
   * Both keys are always written because neither field can be null.
   */
  public override fun toJson(writer: JsonWriter, value: SubmitAttemptRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("session_id")
    longAdapter.toJson(writer, value.sessionId)
    writer.name("attempt_id")
    longAdapter.toJson(writer, value.attemptId)
    writer.endObject()
  }
}
