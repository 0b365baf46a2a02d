/*
 * Reads and writes QuizDetailResponse JSON through Moshi, using the same mask scheme as the
 * questions adapter. fromJson clears bit n for each name found at index n of the options table. It
 * builds with the primary constructor when all three names were seen, and otherwise calls the
 * reflective defaults constructor cached in constructorRef. toJson writes all three names in the
 * same order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [QuizDetailResponse].
 *
 * Schema:
 * ```
 * success : Boolean   // optional, must not be null
 * quiz    : QuizItem? // optional
 * message : String?   // optional
 * ```
 */
class QuizDetailResponseJsonAdapter(moshi: Moshi) : JsonAdapter<QuizDetailResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("success", "quiz", "message")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "success")
    private val nullableQuizItemAdapter: JsonAdapter<QuizItem?> = moshi.adapter<QuizItem?>(QuizItem::class.java, emptySet(), "quiz")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "message")

    /**
     * Cached after the first lookup so later partial replies skip the reflection. Concurrent first
     * calls each store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<QuizDetailResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(QuizDetailResponse)"

    override fun fromJson(reader: JsonReader): QuizDetailResponse? {
        var success: Boolean? = false
        var quiz: QuizItem? = null
        var message: String? = null
        var bits = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> {
                    success = booleanAdapter.fromJson(reader)
                    // A JSON null for success fails the parse; only a missing key falls back to
                    // the default false.
                    if (success == null) throw Util.unexpectedNull("success", "success", reader)
                    bits = bits and 1.inv()
                }
                1 -> { quiz = nullableQuizItemAdapter.fromJson(reader); bits = bits and 2.inv() }
                2 -> { message = nullableStringAdapter.fromJson(reader); bits = bits and 4.inv() }
            }
        }
        reader.endObject()

        // Every field was present, so no defaults are needed.
        if (bits == 0xfffffff8.toInt()) {
            // Taken when bits is -8, meaning success, quiz and message were all read.
            return QuizDetailResponse(
                success = success!!,
                quiz = quiz,
                message = message
            )
        }

        // Missing fields: go through the synthetic defaults constructor with the bit mask.
        var ctor = constructorRef
        // Example: {"success":true} leaves bits at -2, so quiz and message take their null
        // defaults through this constructor.
        if (ctor == null) {
            ctor = QuizDetailResponse::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType!!,
                QuizItem::class.java,
                String::class.java,
                Int::class.javaPrimitiveType!!,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            constructorRef = ctor
        }
        // success is passed boxed, and reflection unboxes it into the primitive boolean parameter.
        // The trailing null fills the marker slot.
        return ctor.newInstance(success, quiz, message, bits, null)
    }

    override fun toJson(writer: JsonWriter, value: QuizDetailResponse?) {
        // A null value is rejected; wrap the adapter with nullSafe to write null.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("success"); booleanAdapter.toJson(writer, value.success)
        writer.name("quiz"); nullableQuizItemAdapter.toJson(writer, value.quiz)
        writer.name("message"); nullableStringAdapter.toJson(writer, value.message)
        writer.endObject()
    }
}
