/*
 * Converts SectionAnalytics to and from a JSON object keyed by snake_case names. fromJson reads
 * fields in any order and records in a bit mask which of the defaulted counts were present. It
 * then builds the object either through the ordinary constructor or through Kotlin's defaults
 * constructor, which is found by reflection and cached in constructorRef. toJson always writes all
 * nine fields in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SectionAnalyticsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SectionAnalytics>() {
  /**
   * The index order here is what selectName returns and what the when branches in fromJson match
   * on, so reordering these names breaks that mapping.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("section_index", "name", "start",
      "end", "total", "answered", "correct", "wrong", "unanswered")

  /**
   * Shared by all eight integer fields, for both reading and writing.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "sectionIndex")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  @Volatile
  private var constructorRef: Constructor<SectionAnalytics>? = null

  override fun toString(): String = "GeneratedJsonAdapter(${"SectionAnalytics"})"

  public override fun fromJson(reader: JsonReader): SectionAnalytics? {
    var sectionIndex: Int? = null
    var name: String? = null
    var start: Int? = null
    var end: Int? = null
    var total: Int? = 0
    var answered: Int? = 0
    var correct: Int? = 0
    var wrong: Int? = 0
    var unanswered: Int? = 0
    // Starts with every bit set; bits 4 to 8 stand for total through unanswered, matching their
    // parameter positions, and each bit is cleared when that field is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for a non-null field throws unexpectedNull here, while a missing key is
          // only caught later by missingProperty.
          sectionIndex = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("sectionIndex", "section_index", reader)
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("name", "name", reader)
        }
        2 -> {
          start = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("start", "start", reader)
        }
        3 -> {
          end = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("end", "end", reader)
        }
        4 -> {
          total = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("total", "total", reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          answered = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("answered", "answered", reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
          correct = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("correct", "correct", reader)
          mask0 = mask0 and 0x00000040.inv()
        }
        7 -> {
          wrong = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("wrong", "wrong", reader)
          mask0 = mask0 and 0x00000080.inv()
        }
        8 -> {
          unanswered = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("unanswered", "unanswered", reader)
          mask0 = mask0 and 0x00000100.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffe0f is -1 with bits 4 to 8 cleared, so equality means all five counts were present.
    // Example: reading only total gives 0xffffffef, which takes the reflective path.
    if (mask0 == 0xfffffe0f.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return SectionAnalytics(
          sectionIndex = sectionIndex ?: throw Util.missingProperty("sectionIndex", "section_index",
              reader),
          name = name ?: throw Util.missingProperty("name", "name", reader),
          start = start ?: throw Util.missingProperty("start", "start", reader),
          end = end ?: throw Util.missingProperty("end", "end", reader),
          total = total!!,
          answered = answered!!,
          correct = correct!!,
          wrong = wrong!!,
          unanswered = unanswered!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<SectionAnalytics> =
          this.constructorRef ?: SectionAnalytics::class.java.getDeclaredConstructor(Int::class.java,
          String::class.java, Int::class.java, Int::class.java, Int::class.java, Int::class.java,
          Int::class.java, Int::class.java, Int::class.java, Int::class.java,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Bits still set in mask0 tell the constructor to use the declared default for that
      // parameter, so the 0 placeholders in the locals are replaced; the final null fills the
      // marker slot.
      return localConstructor.newInstance(
          sectionIndex ?: throw Util.missingProperty("sectionIndex", "section_index", reader),
          name ?: throw Util.missingProperty("name", "name", reader),
          start ?: throw Util.missingProperty("start", "start", reader),
          end ?: throw Util.missingProperty("end", "end", reader),
          total,
          answered,
          correct,
          wrong,
          unanswered,
          mask0,
          null
      )
    }
  }

  /**
   * Passing null throws instead of writing a JSON null; counts are written even when 0, so the
   * output always has all nine keys.
   */
  public override fun toJson(writer: JsonWriter, value_: SectionAnalytics?) {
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
    writer.name("total")
    intAdapter.toJson(writer, value_.total)
    writer.name("answered")
    intAdapter.toJson(writer, value_.answered)
    writer.name("correct")
    intAdapter.toJson(writer, value_.correct)
    writer.name("wrong")
    intAdapter.toJson(writer, value_.wrong)
    writer.name("unanswered")
    intAdapter.toJson(writer, value_.unanswered)
    writer.endObject()
  }
}
