/*
 * Converts between JSON objects and SeriesListResponse, passing each series entry to the
 * SeriesItem adapter that moshi supplies. fromJson records in mask0 which of the three keys
 * appeared. When all three did, it calls the constructor directly. Otherwise it calls the cached
 * synthetic default-argument constructor, so absent keys take the declared defaults of false, an
 * empty list and null. toJson always writes all three keys.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "unused", "ClassName", "REDUNDANT_PROJECTION", "RedundantExplicitType", "LocalVariableName")
public class SeriesListResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SeriesListResponse>() {
  /**
   * Indices 0 to 2 from selectName match the when branches and mask bits 0 to 2.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "series", "message")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "success")

  private val listOfSeriesItemAdapter: JsonAdapter<List<SeriesItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SeriesItem::class.java), emptySet(),
      "series")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  @Volatile
  private var constructorRef: Constructor<SeriesListResponse>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("SeriesListResponse").append(')') }

  override fun fromJson(reader: JsonReader): SeriesListResponse {
    var success: Boolean? = false
    var series: List<SeriesItem>? = null
    var message: String? = null
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                "success", reader)
            mask0 = mask0 and (1 shl 0).inv()
        }

        1 -> {
            // A JSON null for series throws rather than falling back to the empty-list default;
            // only an absent key gets that default.
            series = listOfSeriesItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("series",
                "series", reader)
            mask0 = mask0 and (1 shl 1).inv()
        }

        2 -> {
            message = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 2).inv()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 has exactly bits 0 to 2 clear. Example: {"success":true,"series":[]} leaves mask0
    // at 0xfffffffc with bit 2 still set, so it takes the reflective path and message gets its
    // default null.
    @Suppress("UNCHECKED_CAST")
    if (mask0 == 0xfffffff8.toInt()) {
        // All parameters with defaults are set, invoke the constructor directly
        run {
            return SeriesListResponse(
                success = success!!,
                series = series!!,
                message = message
            )
        }
    }
    // Boolean and Int are looked up as primitive types to match the synthetic constructor's
    // signature; any mismatch makes getDeclaredConstructor throw.
    @Suppress("UNCHECKED_CAST")
    var localConstructor: Constructor<SeriesListResponse> =
 constructorRef ?:
        SeriesListResponse::class.java.getDeclaredConstructor(
            Boolean::class.javaPrimitiveType,
            List::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
    return localConstructor.newInstance(
        success,
        series,
        message,
        mask0,
        /* DefaultConstructorMarker */ null
    )
  }

  override fun toJson(writer: JsonWriter, value_: SeriesListResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("series")
    listOfSeriesItemAdapter.toJson(writer, value_.series)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
