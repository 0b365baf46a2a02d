/*
 * Converts SimpleResponse to and from a JSON object with the keys "success" and "message", using a
 * value adapter from the Moshi instance for each key. Reading clears one bit of mask0 for each key
 * seen. If both keys arrived, the plain constructor is called. Otherwise the Kotlin
 * default-argument constructor is found by reflection, cached in constructorRef and given the
 * mask, so absent properties take their declared defaults.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SimpleResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SimpleResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("success",
            "message")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "success")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "message")

    @Volatile
    private var constructorRef: Constructor<SimpleResponse>? = null

    override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("SimpleResponse").append(')') }

    override fun fromJson(reader: JsonReader): SimpleResponse {
        var success: Boolean? = false
        var message: String? = null
        // All bits set means every property still uses its default; bit 0 is cleared by "success"
        // and bit 1 by "message".
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {

                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {

                    // The property is a primitive boolean, so a JSON null here throws a
                    // JsonDataException naming the key and reader path.
                    success = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("success", "success", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {

                    // An explicit JSON null is accepted and still clears bit 1, so it replaces the
                    // default.
                    message = nullableStringAdapter.fromJson(reader)

                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                else -> {

                }
            }
        }
        reader.endObject()
        // 3.inv() is -4, bits 0 and 1 cleared. Example: a body with only "message" leaves mask0 at
        // -3, so the reflective branch runs and success takes its default.
        return if (mask0 == 3.inv().toInt()) {

            SimpleResponse(
                success = success as Boolean,
                message = message
            )
        } else {

            val localConstructor: Constructor<SimpleResponse> = this.constructorRef ?:
                    SimpleResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(
                success,
                message,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SimpleResponse?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
