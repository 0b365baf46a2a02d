package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Code gen adapter for [SaveAnswerRequest].
 */
@OptIn(ExperimentalStdlibApi::class)
class SaveAnswerRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SaveAnswerRequest>() {

    /**
     * The index of each name in this list is what selectName returns and picks the when branch
     * below, so a reordered list needs reordered branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "session_id",
        "attempt_id",
        "question_id",
        "response",
        "selected_option",
        "is_marked_for_review",
        "time_remaining_seconds"
    )

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "sessionId")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "response")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "isMarkedForReview")

    /**
     * This caches the reflective lookup. If two threads race, each repeats the lookup at most
     * once.
     */
    @Volatile private var constructorRef: Constructor<SaveAnswerRequest>? = null

    /**
     * Capacity 39 is the exact length: 21 for "GeneratedJsonAdapter(", 17 for the class name, 1
     * for ')'.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("SaveAnswerRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): SaveAnswerRequest {
        // Primitive slots start non-null because newInstance cannot unbox null into a long or
        // boolean parameter. The value is ignored while its mask bit stays set.
        var sessionId: Long? = 0L
        var attemptId: Long? = 0L
        var questionId: Long? = null
        var response: String? = null
        var selectedOption: String? = null
        var isMarkedForReview: Boolean? = false
        var timeRemainingSeconds: Long? = 0L
        // A set bit tells the synthetic constructor to use the declared default, and reading a
        // property clears its bit. questionId's bit (value 4) is never cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    sessionId = longAdapter.fromJson(reader)
                    // An explicit JSON null for a non-null property throws here instead of falling
                    // back to a default.
                    if (sessionId == null) throw Util.unexpectedNull("sessionId", "session_id", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    attemptId = longAdapter.fromJson(reader)
                    if (attemptId == null) throw Util.unexpectedNull("attemptId", "attempt_id", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    questionId = longAdapter.fromJson(reader)
                    if (questionId == null) throw Util.unexpectedNull("questionId", "question_id", reader)
                }
                3 -> {
                    response = stringAdapter.fromJson(reader)
                    if (response == null) throw Util.unexpectedNull("response", "response", reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    selectedOption = stringAdapter.fromJson(reader)
                    if (selectedOption == null) throw Util.unexpectedNull("selectedOption", "selected_option", reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    isMarkedForReview = booleanAdapter.fromJson(reader)
                    if (isMarkedForReview == null) throw Util.unexpectedNull("isMarkedForReview", "is_marked_for_review", reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    timeRemainingSeconds = longAdapter.fromJson(reader)
                    if (timeRemainingSeconds == null) throw Util.unexpectedNull("timeRemainingSeconds", "time_remaining_seconds", reader)
                    mask0 = mask0 and 64.inv()
                }
                -1 -> {
                    // An unknown name is consumed together with its value so the reader stays
                    // aligned.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -124 is -1 with bits 1+2+8+16+32+64 = 123 cleared, so every defaulted property was
        // present and the plain constructor is enough.
        if (mask0 == -124) {
            // questionId has no mask bit, so if it is absent the decode fails on both paths.
            if (questionId == null) throw Util.missingProperty("questionId", "question_id", reader)
            return SaveAnswerRequest(
                sessionId = sessionId!!,
                attemptId = attemptId!!,
                questionId = questionId,
                response = response!!,
                selectedOption = selectedOption!!,
                isMarkedForReview = isMarkedForReview!!,
                timeRemainingSeconds = timeRemainingSeconds!!
            )
        }

        var localConstructor = constructorRef
        if (localConstructor == null) {
            // The trailing Int receives mask0, and the marker type selects the synthetic defaults
            // constructor, which is called with null.
            localConstructor = SaveAnswerRequest::class.java.getDeclaredConstructor(
                Long::class.javaPrimitiveType,
                Long::class.javaPrimitiveType,
                Long::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                Long::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        }
        if (questionId == null) throw Util.missingProperty("questionId", "question_id", reader)

        return localConstructor.newInstance(
            sessionId,
            attemptId,
            questionId,
            response,
            selectedOption,
            isMarkedForReview,
            timeRemainingSeconds,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: SaveAnswerRequest?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("session_id"); longAdapter.toJson(writer, value_.sessionId)
        writer.name("attempt_id"); longAdapter.toJson(writer, value_.attemptId)
        writer.name("question_id"); longAdapter.toJson(writer, value_.questionId)
        writer.name("response"); stringAdapter.toJson(writer, value_.response)
        writer.name("selected_option"); stringAdapter.toJson(writer, value_.selectedOption)
        writer.name("is_marked_for_review"); booleanAdapter.toJson(writer, value_.isMarkedForReview)
        writer.name("time_remaining_seconds"); longAdapter.toJson(writer, value_.timeRemainingSeconds)
        writer.endObject()
    }
}
