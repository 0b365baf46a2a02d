/*
 * Converts OneLinerReadRequest to and from a JSON object with its single read key. fromJson clears
 * bit 0 of a mask when read is present. It then uses the primary constructor, or Kotlin's
 * default-argument constructor, which is found by reflection once and cached.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OneLinerReadRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<OneLinerReadRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("read")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "read")

  @Volatile
  private var constructorRef: Constructor<OneLinerReadRequest>? = null

  /**
   * Capacity 41 is 21 characters for the prefix, 19 for OneLinerReadRequest and 1 for the
   * parenthesis.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("OneLinerReadRequest").append(')')
    }

  override fun fromJson(reader: JsonReader): OneLinerReadRequest {
    var read: Boolean? = false
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null for read throws rather than being treated as absent.
          read = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("read", "read",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        else -> Unit // Unknown name, already skipped.
      }
    }
    reader.endObject()
    // 0xfffffffe means read was present. For an empty object the mask stays -1, and the
    // default-argument constructor applies the model's default of true.
    if (mask0 == 0xfffffffe.toInt()) {
      return OneLinerReadRequest(
        read = read!!
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      var localConstructor: Constructor<OneLinerReadRequest>? = this.constructorRef
      if (localConstructor == null) {
        // The parameter list is the one Boolean property, the Int mask and the marker, and it must
        // match the model's constructor.
        localConstructor = OneLinerReadRequest::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      return localConstructor.newInstance(
          read,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: OneLinerReadRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("read")
    booleanAdapter.toJson(writer, value.read)
    writer.endObject()
  }
}
