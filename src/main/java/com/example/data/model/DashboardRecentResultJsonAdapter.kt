/*
 * Parses and writes one recent-result JSON object as a DashboardRecentResult. fromJson reads keys
 * in any order, matches each by its index in options, keeps the parsed value in a local, and
 * clears a bit in mask0 when test_title, marks, total_questions or created_at is read. The final
 * mask decides between a direct constructor call and Kotlin's default-argument constructor, which
 * is looked up by reflection once and cached in constructorRef. toJson writes the seven keys back
 * through the same three adapters.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DashboardRecentResultJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DashboardRecentResult>() {
    /**
     * Each name's position here is the index selectName returns, so the when branches in fromJson
     * must follow this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "result_id",
        "session_id",
        "test_id",
        "test_title",
        "marks",
        "total_questions",
        "created_at",
    )

    /**
     * One Long adapter is shared by result_id, session_id and test_id, and the String adapter
     * below by test_title, marks and created_at.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType!!,
        emptySet(),
        "resultId",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "testTitle",
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType!!,
        emptySet(),
        "totalQuestions",
    )

    @Volatile
    private var constructorRef: Constructor<DashboardRecentResult>? = null

    override fun fromJson(reader: JsonReader): DashboardRecentResult {
        var resultId: Long? = null
        var sessionId: Long? = null
        var testId: Long? = null
        var testTitle: String? = null
        var marks: String? = null
        // Starts at 0 rather than null so a non-null value can still be unboxed into the primitive
        // int parameter of the reflective constructor when total_questions is absent.
        var totalQuestions: Int? = 0
        var createdAt: String? = null
        // All bits start set. Reading test_title clears bit 3, marks bit 4, total_questions bit 5
        // and created_at bit 6, so a bit still set means that argument was absent.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra keys do not
                    // fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for any key throws, while a repeated key simply
                    // overwrites the earlier value.
                    resultId = longAdapter.fromJson(reader)
                    if (resultId == null) throw Util.unexpectedNull("resultId", "result_id", reader)
                }
                1 -> {
                    sessionId = longAdapter.fromJson(reader)
                    if (sessionId == null) throw Util.unexpectedNull("sessionId", "session_id", reader)
                }
                2 -> {
                    testId = longAdapter.fromJson(reader)
                    if (testId == null) throw Util.unexpectedNull("testId", "test_id", reader)
                }
                3 -> {
                    testTitle = stringAdapter.fromJson(reader)
                    if (testTitle == null) throw Util.unexpectedNull("testTitle", "test_title", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    marks = stringAdapter.fromJson(reader)
                    if (marks == null) throw Util.unexpectedNull("marks", "marks", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    totalQuestions = intAdapter.fromJson(reader)
                    if (totalQuestions == null) throw Util.unexpectedNull("totalQuestions", "total_questions", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    createdAt = stringAdapter.fromJson(reader)
                    if (createdAt == null) throw Util.unexpectedNull("createdAt", "created_at", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
            }
        }
        // Example: an object with all seven keys clears bits 3 to 6, leaving 0xffffff87, and takes
        // the direct call. One that lacks marks leaves bit 4 set (0xffffff97), so the reflective
        // path runs and marks gets its declared default.
        reader.endObject()
        // Every parameter with a default value was present, so the primary constructor can be used
        if (mask0 == 0xffffff87.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return DashboardRecentResult(
                resultId = resultId ?: throw Util.missingProperty("resultId", "result_id", reader),
                sessionId = sessionId ?: throw Util.missingProperty("sessionId", "session_id", reader),
                testId = testId ?: throw Util.missingProperty("testId", "test_id", reader),
                testTitle = testTitle as String,
                marks = marks as String,
                totalQuestions = totalQuestions ?: throw Util.missingProperty("totalQuestions", "total_questions", reader),
                createdAt = createdAt as String,
            )
        } else {
            // The looked-up signature is the seven properties, then the int mask, then a marker
            // argument that is passed as null.
            val localConstructor: Constructor<DashboardRecentResult> = this.constructorRef ?:
                (DashboardRecentResult::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, String::class.java, String::class.java, Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it })
            // Absent ids still throw missingProperty here. The later fields are passed as null, or
            // 0 for totalQuestions, and their set mask bits make the constructor use its defaults
            // instead.
            return localConstructor.newInstance(
                resultId ?: throw Util.missingProperty("resultId", "result_id", reader),
                sessionId ?: throw Util.missingProperty("sessionId", "session_id", reader),
                testId ?: throw Util.missingProperty("testId", "test_id", reader),
                testTitle,
                marks,
                totalQuestions,
                createdAt,
                mask0,
                null,
            )
        }
    }

    /**
     * Writes every key in options order, including values that equal their defaults. A null value_
     * is refused rather than written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: DashboardRecentResult?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result_id")
        longAdapter.toJson(writer, value_.resultId)
        writer.name("session_id")
        longAdapter.toJson(writer, value_.sessionId)
        writer.name("test_id")
        longAdapter.toJson(writer, value_.testId)
        writer.name("test_title")
        stringAdapter.toJson(writer, value_.testTitle)
        writer.name("marks")
        stringAdapter.toJson(writer, value_.marks)
        writer.name("total_questions")
        intAdapter.toJson(writer, value_.totalQuestions)
        writer.name("created_at")
        stringAdapter.toJson(writer, value_.createdAt)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"DashboardRecentResult"})"
}
