/*
 * Converts ReportQuestionResponse to and from JSON through Moshi with a boolean adapter and a
 * nullable string adapter. fromJson records in mask0 which of the two keys appeared. When both
 * did, it calls the constructor directly; otherwise a cached reflective constructor that takes the
 * mask gives missing fields their defaults. toJson writes both keys in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ReportQuestionResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ReportQuestionResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("success", "message")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "success")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "message")

    /**
     * Filled on the first read that misses a key and reused afterwards.
     */
    @Volatile
    private var constructorRef: Constructor<ReportQuestionResponse>? = null

    /**
     * 44 is 21 characters for GeneratedJsonAdapter( plus 22 for ReportQuestionResponse plus the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("ReportQuestionResponse").append(')') }

    public override fun fromJson(reader: JsonReader): ReportQuestionResponse {
        // Starts at false, so the reflective path still receives a non-null boolean when the key
        // is absent; bit 0 then stays set and the constructor applies the default instead.
        var success: Boolean? = false
        var message: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                            "success", reader)
                    // Clears bit 0 for success; message uses bit 1 below.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc has only bits 0 and 1 cleared, meaning both keys were present; a body with
        // only success leaves 0xfffffffd and goes to the reflective path.
        if (mask0 == 0xfffffffc.toInt()) {
            return ReportQuestionResponse(
                success = success!!,
                message = message
            )
        } else {
            @Suppress("UNCHECKED_CAST")  
            val localConstructor = this.constructorRef ?:
                    ReportQuestionResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask follows the two values, and the trailing null fills the constructor's
            // marker parameter.
            return localConstructor.newInstance(
                success,
                message,
                mask0,
                null
            )
        }
    }

    public override fun toJson(writer: JsonWriter, value_: ReportQuestionResponse?) {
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
