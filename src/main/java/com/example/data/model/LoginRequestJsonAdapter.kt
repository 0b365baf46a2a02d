/*
 * Converts a LoginRequest to and from a JSON object with the keys roll_no and password, which map
 * to rollNo and password. Reading matches each key against a fixed option list and decodes both
 * values through one shared String adapter. Writing emits both keys in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LoginRequestJsonAdapter(moshi: Moshi) : JsonAdapter<LoginRequest>() {

  private val options: JsonReader.Options = JsonReader.Options.of("roll_no", "password")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "rollNo")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("LoginRequest").append(')') }

  override fun fromJson(reader: JsonReader): LoginRequest {
    var rollNo: String? = null
    var password: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for any key not listed there. If a
      // key appears twice, the later value overwrites the earlier one.
      when (reader.selectName(options)) {
        0 -> rollNo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rollNo",
            "roll_no", reader)

        1 -> password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
            "password", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key present with a JSON null fails earlier with unexpectedNull, while a key missing from
    // the object fails here with missingProperty.
    return LoginRequest(
      rollNo = rollNo ?: throw Util.missingProperty("rollNo", "roll_no", reader),
      password = password ?: throw Util.missingProperty("password", "password", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: LoginRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("roll_no")
    stringAdapter.toJson(writer, value_.rollNo)
    writer.name("password")
    stringAdapter.toJson(writer, value_.password)
    writer.endObject()
  }
}
