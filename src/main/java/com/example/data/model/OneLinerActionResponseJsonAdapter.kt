/*
 * Converts OneLinerActionResponse to and from a JSON object with three keys. fromJson reads the
 * known keys, skips the rest, and records each key it saw by clearing a bit in a mask. With all
 * three keys present, it calls the constructor directly. Otherwise it hands the mask to Kotlin's
 * default-arguments constructor, looked up by reflection and cached, so missing keys take the
 * class defaults. toJson writes all three keys back.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OneLinerActionResponseJsonAdapter(moshi: Moshi) :
        JsonAdapter<OneLinerActionResponse>() {

    /**
     * This order fixes each key's selectName index and mask bit: success is bit 0, view_count bit
     * 1 and message bit 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "view_count",
            "message")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "success")

    /**
     * This is a non-null Int adapter, so a JSON null for view_count throws in fromJson instead of
     * falling back to 0.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "viewCount")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "message")

    @Volatile
    private var constructorRef: Constructor<OneLinerActionResponse>? = null

    override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("OneLinerActionResponse")
            append(')')
        }

    override fun fromJson(reader: JsonReader): OneLinerActionResponse {
        var success: Boolean? = false
        var viewCount: Int? = 0
        var message: String? = null
        // All bits start set and are cleared per key read; a repeated key overwrites its value, so
        // the last one wins.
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
                // success
                success = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("success", "success", reader)
                mask0 = mask0 and 0xfffffffe.toInt()
              }
              1 -> {
                // viewCount
                viewCount = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("viewCount", "view_count", reader)
                mask0 = mask0 and 0xfffffffd.toInt()
              }
              2 -> {
                // message
                message = nullableStringAdapter.fromJson(reader)
                mask0 = mask0 and 0xfffffffb.toInt()
              }
          }
        }
        reader.endObject()
        // 0xfffffff8 means bits 0 to 2 are cleared, so every key was seen. For example,
        // {"view_count":5} leaves 0xfffffffd, so bits 0 and 2 stay set, and the other branch gives
        // success false and message null.
        if (mask0 == 0xfffffff8.toInt()) {
          return OneLinerActionResponse(
              success = success!!,
              viewCount = viewCount!!,
              message = message
          )
        } else {
          @Suppress("UNCHECKED_CAST")
          var localConstructor = constructorRef
          if (localConstructor == null) {
            // The three property types in constructor order, then the int mask and the marker
            // type, matching the arguments to newInstance below; changing the data class's
            // properties means updating this list, the options table and toJson together.
            val paramTypes = arrayOf<Class<*>?>(
                Boolean::class.javaPrimitiveType!!,
                Int::class.javaPrimitiveType!!,
                String::class.java,
                Int::class.javaPrimitiveType!!,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            localConstructor = OneLinerActionResponse::class.java.getDeclaredConstructor(*paramTypes)
            constructorRef = localConstructor
          }
          // The placeholder values for success and message are passed but ignored wherever their
          // mask bit is still set.
          return localConstructor.newInstance(
              success,
              viewCount,
              message,
              mask0,
              null
          )
        }
    }

    override fun toJson(writer: JsonWriter, value_: OneLinerActionResponse?) {
        if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("view_count")
        intAdapter.toJson(writer, value_.viewCount)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
