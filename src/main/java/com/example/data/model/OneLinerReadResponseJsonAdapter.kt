/*
 * Converts OneLinerReadResponse to and from JSON with Moshi, mapping snake_case keys such as
 * total_questions onto the Kotlin properties. fromJson reads keys in any order into local
 * variables and records in a bit mask which keys appeared. If some keys were absent, it calls a
 * reflective default-arguments constructor, which is looked up once and cached; otherwise it calls
 * the primary constructor directly. toJson writes every property back each time.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OneLinerReadResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<OneLinerReadResponse>() {
    /**
     * The order of these keys fixes the indices that selectName returns, and the when branches and
     * mask bits in fromJson match those indices by number, so reordering the keys means
     * renumbering both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "read",
        "total_questions", "progress_percent", "message")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "success")

    /**
     * One Int adapter serves both total_questions and progress_percent.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "totalQuestions")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "message")

    @Volatile
    private var constructorRef: Constructor<OneLinerReadResponse>? = null

    /**
     * The capacity 42 is the exact length: 21 characters of prefix, 20 of class name and 1 closing
     * parenthesis.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("OneLinerReadResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): OneLinerReadResponse {
        // These starting values only fill argument slots; an absent key keeps its mask bit set, so
        // the constructor's declared default replaces whatever is passed here.
        var success: Boolean? = false
        var read: Boolean? = false
        var totalQuestions: Int? = 0
        var progressPercent: Int? = 0
        var message: String? = null
        // All 32 bits are set, and bit n is cleared when option n is read, so a bit still set
        // means that property takes its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their whole value, so extra fields in
                    // the body are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    success = booleanAdapter.fromJson(reader)
                    // An explicit JSON null for a non-nullable property fails here rather than
                    // falling back to the default.
                    if (success == null) {
                        throw Util.unexpectedNull("success", "success", reader)
                    }
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    read = booleanAdapter.fromJson(reader)
                    if (read == null) {
                        throw Util.unexpectedNull("read", "read", reader)
                    }
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    totalQuestions = intAdapter.fromJson(reader)
                    if (totalQuestions == null) {
                        throw Util.unexpectedNull("totalQuestions", "total_questions", reader)
                    }
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    progressPercent = intAdapter.fromJson(reader)
                    if (progressPercent == null) {
                        throw Util.unexpectedNull("progressPercent", "progress_percent", reader)
                    }
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    // message accepts null, so there is no check, and an explicit null still
                    // clears bit 4 and overrides any default.
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffffe0 is -1 with the low five bits cleared, meaning all five keys were present.
        if (mask0 == 0xffffffe0.toInt()) {
            return OneLinerReadResponse(
                success = success!!,
                read = read!!,
                totalQuestions = totalQuestions!!,
                progressPercent = progressPercent!!,
                message = message,
            )
        } else {
            // Kotlin's synthetic default-arguments constructor takes the declared parameters, then
            // the int mask, then a marker passed as null; for example, a body with only success
            // and read leaves mask 0xfffffffc, so totalQuestions, progressPercent and message take
            // their defaults.
            val localConstructor: Constructor<OneLinerReadResponse> = this.constructorRef ?:
                OneLinerReadResponse::class.java.getDeclaredConstructor(Boolean::class.java,
                Boolean::class.java, Int::class.java, Int::class.java, String::class.java,
                Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            return localConstructor.newInstance(success, read, totalQuestions, progressPercent,
                message, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: OneLinerReadResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written on each call, including message when it is null.
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("read")
        booleanAdapter.toJson(writer, value_.read)
        writer.name("total_questions")
        intAdapter.toJson(writer, value_.totalQuestions)
        writer.name("progress_percent")
        intAdapter.toJson(writer, value_.progressPercent)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
