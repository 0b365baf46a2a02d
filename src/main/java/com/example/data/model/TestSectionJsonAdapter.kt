/*
 * Reads and writes TestSection as a JSON object with four required keys through Moshi. fromJson
 * keeps each value in a nullable local and builds the section only after the object closes, so
 * keys may arrive in any order. toJson writes all four keys in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TestSectionJsonAdapter(moshi: Moshi) : JsonAdapter<TestSection>() {
  /**
   * The indices here match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("section_index", "name", "start",
      "end")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "sectionIndex")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  /**
   * A capacity of 33 is the length of GeneratedJsonAdapter(TestSection).
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("TestSection").append(')')
      }

  override fun fromJson(reader: JsonReader): TestSection {
    // No property has a default, so no mask is kept; a null local means that key has not been seen
    // yet.
    var sectionIndex: Int? = null
    var name: String? = null
    var start: Int? = null
    var end: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          sectionIndex = intAdapter.fromJson(reader)
          // An explicit JSON null fails at once, while a missing key is only caught after
          // endObject.
          if (sectionIndex == null) {
            throw Util.unexpectedNull("sectionIndex", "section_index", reader)
          }
        }
        1 -> {
          name = stringAdapter.fromJson(reader)
          if (name == null) {
            throw Util.unexpectedNull("name", "name", reader)
          }
        }
        2 -> {
          start = intAdapter.fromJson(reader)
          if (start == null) {
            throw Util.unexpectedNull("start", "start", reader)
          }
        }
        3 -> {
          end = intAdapter.fromJson(reader)
          if (end == null) {
            throw Util.unexpectedNull("end", "end", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are skipped together with their values, nested or not.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"section_index":0,"name":"A","start":1} leaves end null, so missingProperty
    // reports end; a repeated key keeps its last value.
    return TestSection(
        sectionIndex = sectionIndex ?: throw Util.missingProperty("sectionIndex", "section_index",
            reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        start = start ?: throw Util.missingProperty("start", "start", reader),
        end = end ?: throw Util.missingProperty("end", "end", reader)
    )
  }

  /**
   * Writes section_index, name, start and end in that order; a null section throws instead of
   * writing JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: TestSection?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("section_index")
    intAdapter.toJson(writer, value_.sectionIndex)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("start")
    intAdapter.toJson(writer, value_.start)
    writer.name("end")
    intAdapter.toJson(writer, value_.end)
    writer.endObject()
  }
}
