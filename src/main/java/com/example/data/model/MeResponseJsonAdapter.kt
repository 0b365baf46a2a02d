/*
 * Reads and writes MeResponse as a JSON object with the keys success, student and message.
 * fromJson records which keys it saw by clearing bits in an inverted mask. When all three keys
 * were seen, it calls the constructor directly. Otherwise it uses Kotlin's default-argument
 * constructor through reflection, which fills the declared defaults for the missing fields. That
 * constructor is looked up once and cached in constructorRef.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MeResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MeResponse>() {

  private val options: JsonReader.Options = JsonReader.Options.of("success", "student", "message")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  private val nullableStudentAdapter: JsonAdapter<Student?> =
      moshi.adapter(Student::class.java, emptySet(), "student")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  @Volatile
  private var constructorRef: Constructor<MeResponse>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("MeResponse").append(')') }

  override fun fromJson(reader: JsonReader): MeResponse {
    var success: Boolean? = false
    var student: Student? = null
    var message: String? = null
    // All bits start set. Bits 0, 1 and 2 stand for success, student and message, and each bit is
    // cleared when its key is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          student = nullableStudentAdapter.fromJson(reader)
          // $mask is inverted, so we use and to clear the bit
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          message = nullableStringAdapter.fromJson(reader)
          // $mask is inverted, so we use and to clear the bit
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 means bits 0 to 2 are all cleared, so every key was present. For input holding
    // only success, mask0 ends as 0xfffffffe, so the else branch runs and student and message get
    // their default of null.
    if (mask0 == 0xfffffff8.toInt()) {
      return MeResponse(
          success = success!!,
          student = student,
          message = message
      )
    } else {
      // constructorRef is volatile, so a constructor stored by one thread is visible to others.
      // Two threads may both look it up, and each stores an equivalent constructor.
      val localConstructor: Constructor<MeResponse> = this.constructorRef ?:
          MeResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          Student::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the constructor which parameters to replace with their defaults, and the
      // trailing null fills the marker parameter.
      return localConstructor.newInstance(
          success,
          student,
          message,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MeResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("student")
    nullableStudentAdapter.toJson(writer, value_.student)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
