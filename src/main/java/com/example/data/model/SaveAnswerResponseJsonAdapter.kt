package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@OptIn(ExperimentalStdlibApi::class)
class SaveAnswerResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SaveAnswerResponse>() {

    /**
     * The index here is what selectName returns and matches the when branches below. Unknown names
     * give -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "success",
        "saved",
        "message",
        "is_correct",
        "true_option",
        "correct_answer",
        "answer",
        "explanation"
    )

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "success")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")

    /**
     * This is looked up by the boxed class, so JSON null reads as null instead of failing.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isCorrect")

    /**
     * This returns whatever the JSON holds: numbers come back as Double, objects as Map and arrays
     * as List.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> =
        moshi.adapter(Any::class.java, emptySet(), "rawTrueOption")

    @Volatile private var constructorRef: Constructor<SaveAnswerResponse>? = null

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("SaveAnswerResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): SaveAnswerResponse {
        // Primitive placeholders are non-null because the reflective call cannot unbox null. They
        // are ignored while their mask bit remains set.
        var success: Boolean? = false
        var saved: Boolean? = false
        var message: String? = null
        var isCorrect: Boolean? = null
        var rawTrueOption: Any? = null
        var rawCorrectAnswer: Any? = null
        var rawAnswer: Any? = null
        var explanation: String? = null
        // There is one bit per property in declaration order. A bit stays set while the property
        // is absent, so its default is used.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    success = booleanAdapter.fromJson(reader)
                    // A JSON null for success or saved throws rather than defaulting to false.
                    if (success == null) throw Util.unexpectedNull("success", "success", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    saved = booleanAdapter.fromJson(reader)
                    if (saved == null) throw Util.unexpectedNull("saved", "saved", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    // Nullable properties clear their bit even on an explicit null, so null
                    // replaces the default.
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    isCorrect = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    rawTrueOption = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    rawCorrectAnswer = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    rawAnswer = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 64.inv()
                }
                7 -> {
                    explanation = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 128.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -256 is -1 with the low eight bits cleared (1+2+...+128 = 255), meaning all properties
        // arrived.
        if (mask0 == -256) {
            return SaveAnswerResponse(
                success = success!!,
                saved = saved!!,
                message = message,
                isCorrect = isCorrect,
                rawTrueOption = rawTrueOption,
                rawCorrectAnswer = rawCorrectAnswer,
                rawAnswer = rawAnswer,
                explanation = explanation
            )
        }

        var localConstructor = constructorRef
        if (localConstructor == null) {
            localConstructor = SaveAnswerResponse::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                String::class.java,
                Boolean::class.javaObjectType,
                Any::class.java,
                Any::class.java,
                Any::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        }

        return localConstructor.newInstance(
            success,
            saved,
            message,
            isCorrect,
            rawTrueOption,
            rawCorrectAnswer,
            rawAnswer,
            explanation,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: SaveAnswerResponse?) {
        // Only a non-null instance can be written. Every property name is emitted, nulls included,
        // subject to the writer's null handling.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("saved")
        booleanAdapter.toJson(writer, value_.saved)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("is_correct")
        nullableBooleanAdapter.toJson(writer, value_.isCorrect)
        writer.name("true_option")
        nullableAnyAdapter.toJson(writer, value_.rawTrueOption)
        writer.name("correct_answer")
        nullableAnyAdapter.toJson(writer, value_.rawCorrectAnswer)
        writer.name("answer")
        nullableAnyAdapter.toJson(writer, value_.rawAnswer)
        writer.name("explanation")
        nullableStringAdapter.toJson(writer, value_.explanation)
        writer.endObject()
    }
}
