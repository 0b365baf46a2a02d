/*
 * Converts AiOverviewCacheResponse to and from JSON with Moshi. fromJson reads the object key by
 * key through the options table and records in a bitmask which of the five keys arrived. If all
 * five arrived, it calls the primary constructor; otherwise it calls the Kotlin default-arguments
 * constructor so that defaults fill the gaps. toJson writes all five keys in a fixed order. The
 * field adapters come from the Moshi instance passed in, and the looked-up constructor is reused
 * across calls.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AiOverviewCacheResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AiOverviewCacheResponse>() {
  /**
   * The index in this list is what selectName returns, so the order must match the when branches
   * below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "cached", "lang",
      "overview", "message")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "lang")

  /**
   * message is the only nullable field, so only it accepts a JSON null instead of throwing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  // Cached defaults constructor, looked up on first use
  @Volatile
  private var constructorRef: Constructor<AiOverviewCacheResponse>? = null

  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("AiOverviewCacheResponse").append(')') }

  public override fun fromJson(reader: JsonReader): AiOverviewCacheResponse {
    var success: Boolean? = false
    var cached: Boolean? = false
    var lang: String? = null
    var overview: String? = null
    var message: String? = null
    // Starts with all bits set. Each key read clears its bit (success 1, cached 2, lang 4,
    // overview 8, message 16), so any bits still set mark parameters that take their defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // success
          success = booleanAdapter.fromJson(reader)
          // A JSON null for a non-null field fails here rather than falling back to the default.
          if (success == null) throw Util.unexpectedNull("success", "success", reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          // cached
          cached = booleanAdapter.fromJson(reader)
          if (cached == null) throw Util.unexpectedNull("cached", "cached", reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          // lang
          lang = stringAdapter.fromJson(reader)
          if (lang == null) throw Util.unexpectedNull("lang", "lang", reader)
          mask0 = mask0 and (4.inv())
        }
        3 -> {
          // overview
          overview = stringAdapter.fromJson(reader)
          if (overview == null) throw Util.unexpectedNull("overview", "overview", reader)
          mask0 = mask0 and (8.inv())
        }
        4 -> {
          // message
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (16.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing the five low bits of -1 gives -32. For example, if only success and overview are
    // present, the mask is -10, which takes the else branch.
    if (mask0 == -32) {
      // All fields were present
      return AiOverviewCacheResponse(
        success = success!!,
        cached = cached!!,
        lang = lang as String,
        overview = overview as String,
        message = message
      )
    } else {
      // The default-arguments constructor takes the five values, the mask and a marker. It is
      // looked up once, then stored and reused.
      val localConstructor = this.constructorRef
          ?: AiOverviewCacheResponse::class.java.getDeclaredConstructor(
        Boolean::class.java,
        Boolean::class.java,
        String::class.java,
        String::class.java,
        String::class.java,
        Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER
      ).also { this.constructorRef = it }
      // Arguments for missing keys are ignored because their mask bits are set. The trailing null
      // fills the marker slot.
      return localConstructor.newInstance(
        success,
        cached,
        lang,
        overview,
        message,
        mask0,
        null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: AiOverviewCacheResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("cached")
    booleanAdapter.toJson(writer, value_.cached)
    writer.name("lang")
    stringAdapter.toJson(writer, value_.lang)
    writer.name("overview")
    stringAdapter.toJson(writer, value_.overview)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
