/*
 * Reads and writes QuestionsResponse JSON through Moshi. fromJson matches each key against a fixed
 * name table and decodes the value with a delegate adapter for that type. It also clears one bit
 * of a mask for each field it sees. When all seven fields were seen it calls the primary
 * constructor; otherwise it calls the Kotlin defaults constructor, found once by reflection and
 * cached in constructorRef. toJson writes the same seven names in table order with the same
 * delegates, so each table index must stay paired with its bit position and branch.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [QuestionsResponse].
 *
 * Schema:
 * ```
 * success     : Any?     // maps to rawSuccess
 * session_id  : Any?     // maps to rawSessionId
 * attempt_id  : Any?     // maps to rawAttemptId
 * test_id     : Long     // optional
 * message     : String?  // optional
 * sections    : List<TestSection>     // optional, must not be null
 * questions   : List<AttemptQuestion> // optional, must not be null
 * ```
 */
class QuestionsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<QuestionsResponse>() {

    /**
     * The order of these names fixes the index that selectName returns, and the branches in
     * fromJson depend on it: index n clears bit 1 shl n of the mask.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "success",
        "session_id",
        "attempt_id",
        "test_id",
        "message",
        "sections",
        "questions"
    )

    /**
     * One Any adapter serves success, session_id and attempt_id. Moshi reads JSON numbers through
     * it as Double, which QuestionsResponse turns into a Long with Number.toLong.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter<Any?>(
        Any::class.java,
        emptySet(),
        "rawSuccess"
    )

    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(
        Long::class.javaPrimitiveType!!,
        emptySet(),
        "testId"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java,
        emptySet(),
        "message"
    )

    private val listOfTestSectionAdapter: JsonAdapter<List<TestSection>> = moshi.adapter<List<TestSection>>(
        Types.newParameterizedType(List::class.java, TestSection::class.java),
        emptySet(),
        "sections"
    )

    private val listOfAttemptQuestionAdapter: JsonAdapter<List<AttemptQuestion>> = moshi.adapter<List<AttemptQuestion>>(
        Types.newParameterizedType(List::class.java, AttemptQuestion::class.java),
        emptySet(),
        "questions"
    )

    @Volatile
    private var constructorRef: Constructor<QuestionsResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(QuestionsResponse)"

    override fun fromJson(reader: JsonReader): QuestionsResponse? {
        var rawSuccess: Any? = null
        var rawSessionId: Any? = null
        var rawAttemptId: Any? = null
        var testId: Long? = 0L
        var message: String? = null
        var sections: List<TestSection>? = null
        var questions: List<AttemptQuestion>? = null
        // Starts with every bit set. A bit still set later tells the defaults constructor to use
        // that parameter's declared default; a cleared bit marks a field read from the JSON.
        var bits = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> { rawSuccess = nullableAnyAdapter.fromJson(reader); bits = bits and 1.inv() }
                1 -> { rawSessionId = nullableAnyAdapter.fromJson(reader); bits = bits and 2.inv() }
                2 -> { rawAttemptId = nullableAnyAdapter.fromJson(reader); bits = bits and 4.inv() }
                3 -> {
                    testId = longAdapter.fromJson(reader)
                    // A JSON null for test_id fails the parse here instead of falling back to 0,
                    // because the property is a non-null Long; sections and questions below follow
                    // the same rule.
                    if (testId == null) throw Util.unexpectedNull("testId", "test_id", reader)
                    bits = bits and 8.inv()
                }
                4 -> { message = nullableStringAdapter.fromJson(reader); bits = bits and 0x10.inv() }
                5 -> {
                    sections = listOfTestSectionAdapter.fromJson(reader)
                    if (sections == null) throw Util.unexpectedNull("sections", "sections", reader)
                    bits = bits and 0x20.inv()
                }
                6 -> {
                    questions = listOfAttemptQuestionAdapter.fromJson(reader)
                    if (questions == null) throw Util.unexpectedNull("questions", "questions", reader)
                    bits = bits and 0x40.inv()
                }
            }
        }
        reader.endObject()

        // Every field was present, so no defaults are needed.
        if (bits == 0xffffff80.toInt()) {
            // Reached only when bits is -128, meaning the low seven bits are all cleared. The
            // non-null assertions hold because each of those fields was read and null-checked.
            return QuestionsResponse(
                rawSuccess = rawSuccess,
                rawSessionId = rawSessionId,
                rawAttemptId = rawAttemptId,
                testId = testId!!,
                message = message,
                sections = sections!!,
                questions = questions!!
            )
        }

        // Missing fields: go through the synthetic defaults constructor with the bit mask.
        var ctor = constructorRef
        // Example: JSON with only success and questions leaves bits at 0xFFFFFFBE, so session_id
        // through sections take their defaults through this constructor. It takes the seven
        // fields, the int mask and a marker placeholder.
        if (ctor == null) {
            ctor = QuestionsResponse::class.java.getDeclaredConstructor(
                Any::class.java,
                Any::class.java,
                Any::class.java,
                Long::class.javaPrimitiveType!!,
                String::class.java,
                List::class.java,
                List::class.java,
                Int::class.javaPrimitiveType!!,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            constructorRef = ctor
        }
        // testId is passed boxed and reflection unboxes it. A null sections or questions passed
        // here is ignored, because its mask bit is still set and the default is used.
        return ctor.newInstance(
            rawSuccess,
            rawSessionId,
            rawAttemptId,
            testId,
            message,
            sections,
            questions,
            bits,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: QuestionsResponse?) {
        // A null value is rejected; callers must wrap the adapter with nullSafe to accept null.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("success"); nullableAnyAdapter.toJson(writer, value.rawSuccess)
        writer.name("session_id"); nullableAnyAdapter.toJson(writer, value.rawSessionId)
        writer.name("attempt_id"); nullableAnyAdapter.toJson(writer, value.rawAttemptId)
        writer.name("test_id"); longAdapter.toJson(writer, value.testId)
        writer.name("message"); nullableStringAdapter.toJson(writer, value.message)
        writer.name("sections"); listOfTestSectionAdapter.toJson(writer, value.sections)
        writer.name("questions"); listOfAttemptQuestionAdapter.toJson(writer, value.questions)
        writer.endObject()
    }
}
