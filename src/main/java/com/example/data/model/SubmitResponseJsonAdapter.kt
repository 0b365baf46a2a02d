/*
 * Reads and writes SubmitResponse as a six-key JSON object through Moshi, passing each value to a
 * per-type adapter taken from the Moshi instance. fromJson accepts keys in any order, skips
 * unknown ones and clears one bit of mask0 for each known key it reads. If all six keys were read
 * it calls the constructor directly. Otherwise it calls Kotlin's default-argument constructor
 * through reflection, so absent keys get the class defaults.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SubmitResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SubmitResponse>() {
    /**
     * selectName returns the index in this list, so the order here must match the when branches in
     * fromJson; the key "result" fills rawResult.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "result",
        "result_id", "session_id", "score", "message")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "success")

    private val nullableTestResultSummaryAdapter: JsonAdapter<TestResultSummary?> =
        moshi.adapter(TestResultSummary::class.java, emptySet(), "rawResult")

    /**
     * The boxed Long type lets the adapter return null, and result_id and session_id share this
     * one adapter.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "resultId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "score")

    /**
     * Resolved on the first call that takes the default-argument path, then reused; Volatile makes
     * the stored reference visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<SubmitResponse>? = null

    /**
     * Capacity 36 equals the text's length: 21 characters of prefix, 14 for the name and one
     * closing parenthesis.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("SubmitResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): SubmitResponse {
        var rawResult: TestResultSummary? = null
        var resultId: Long? = null
        var sessionId: Long? = null
        var score: String? = null
        var message: String? = null
        // When success is absent, bit 0 stays set, so the constructor replaces this false with its
        // own default.
        var success: Boolean? = false

        // -1 sets every bit. Reading key n clears bit n even when the value is null, and a
        // repeated key only overwrites the earlier value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                      "success", reader)
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    rawResult = nullableTestResultSummaryAdapter.fromJson(reader)
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    resultId = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and (4.inv())
                }
                3 -> {
                    sessionId = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and (8.inv())
                }
                4 -> {
                    score = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x10.inv())
                }
                5 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x20.inv())
                }
                -1 -> {
                    // selectName leaves an unmatched name unread, so the name and then its whole
                    // value must be skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFC0 is -1 with bits 0 to 5 cleared, which happens only when all six keys were
        // read; that also makes success non-null for the !!.
        if (mask0 == 0xFFFFFFC0.toInt()) {
            return SubmitResponse(
                success = success!!,
                rawResult = rawResult,
                resultId = resultId,
                sessionId = sessionId,
                score = score,
                message = message
            )
        } else {
            // Example: with only success and message read, mask0 is 0xFFFFFFDE, bits 1 to 4 stay
            // set, and rawResult, resultId, sessionId and score take their defaults. The trailing
            // null fills the marker parameter.
            val localConstructor = constructorRef ?:
                SubmitResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                TestResultSummary::class.java, Long::class.javaObjectType, Long::class.javaObjectType,
                String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { constructorRef = it }
            return localConstructor.newInstance(
                success,
                rawResult,
                resultId,
                sessionId,
                score,
                message,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SubmitResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys go out in the same order as options; a null property's key appears only if the
        // writer serializes nulls.
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("result")
        nullableTestResultSummaryAdapter.toJson(writer, value_.rawResult)
        writer.name("result_id")
        nullableLongAdapter.toJson(writer, value_.resultId)
        writer.name("session_id")
        nullableLongAdapter.toJson(writer, value_.sessionId)
        writer.name("score")
        nullableStringAdapter.toJson(writer, value_.score)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
