/*
 * Reads and writes SeriesDetailResponse as JSON, delegating the nested series object and the test
 * list to adapters obtained from the Moshi instance. Because all four fields have defaults,
 * fromJson clears one mask bit per field it sees. It picks the plain constructor only when all
 * four fields appeared.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SeriesDetailResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SeriesDetailResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "series", "tests",
      "message")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  /**
   * Nullable adapters let series and message accept an explicit JSON null, unlike success and
   * tests, which throw unexpectedNull.
   */
  private val nullableSeriesItemAdapter: JsonAdapter<SeriesItem?> =
      moshi.adapter(SeriesItem::class.java, emptySet(), "series")

  /**
   * Built for the parameterized List<TestItem> type so that the list elements decode through
   * TestItem's adapter.
   */
  private val listOfTestItemAdapter: JsonAdapter<List<TestItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TestItem::class.java), emptySet(),
      "tests")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  @Volatile
  private var constructorRef: Constructor<SeriesDetailResponse>? = null

  override fun toString(): String = "GeneratedJsonAdapter(${"SeriesDetailResponse"})"

  public override fun fromJson(reader: JsonReader): SeriesDetailResponse? {
    var success: Boolean? = false
    var series: SeriesItem? = null
    // Starts null rather than empty; when the key is absent its mask bit stays set, and the
    // defaults constructor supplies emptyList instead.
    var tests: List<TestItem>? = null
    var message: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          success = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("success", "success", reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          series = nullableSeriesItemAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          tests = listOfTestItemAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("tests", "tests", reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff0 means bits 0 to 3 were all cleared; tests!! holds because bit 2 is cleared only
    // after a non-null list is assigned.
    if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return SeriesDetailResponse(
          success = success!!,
          series = series,
          tests = tests!!,
          message = message
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<SeriesDetailResponse> =
          this.constructorRef ?: SeriesDetailResponse::class.java.getDeclaredConstructor(Boolean::class.java,
          SeriesItem::class.java, List::class.java, String::class.java, Int::class.java,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Example: an object holding only success set to true leaves mask0 as 0xfffffffe, so series,
      // tests and message take their declared defaults.
      return localConstructor.newInstance(
          success,
          series,
          tests,
          message,
          mask0,
          null
      )
    }
  }

  /**
   * A null series or message is handed to the nullable adapters rather than skipped here.
   */
  public override fun toJson(writer: JsonWriter, value_: SeriesDetailResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("series")
    nullableSeriesItemAdapter.toJson(writer, value_.series)
    writer.name("tests")
    listOfTestItemAdapter.toJson(writer, value_.tests)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
