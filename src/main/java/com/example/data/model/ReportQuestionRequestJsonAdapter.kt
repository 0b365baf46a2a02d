/*
 * Converts ReportQuestionRequest to and from a JSON object with snake_case keys through Moshi,
 * handing each value to a per-type adapter taken from the Moshi instance at construction. Reading
 * walks the object once, matches keys against a fixed options table whose index order drives the
 * when branches, and records in mask0 which optional keys appeared. When every optional key
 * appeared, the primary constructor is called directly. Otherwise a reflective constructor that
 * takes the mask is looked up, cached in constructorRef and used, so absent fields get their
 * defaults.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ReportQuestionRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ReportQuestionRequest>() {
    /**
     * Index positions here are the numbers selectName returns, so reordering these names would
     * send values to the wrong fields in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("question_id",
        "test_id", "session_id", "issue_type", "description", "item_type")

    /**
     * Primitive long adapter for question_id; a JSON null read through it yields null, which
     * fromJson turns into an unexpectedNull error.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "questionId")

    /**
     * Boxed adapter shared by test_id and session_id, both of which accept null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "testId")

    /**
     * Non-null string adapter shared by issue_type and description.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "issueType")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "itemType")

    @Volatile
    private var constructorRef: Constructor<ReportQuestionRequest>? = null

    /**
     * Capacity 43 matches the built text: 21 characters of GeneratedJsonAdapter( plus 21 of
     * ReportQuestionRequest plus the closing parenthesis.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("ReportQuestionRequest").append(')') }

    public override fun fromJson(reader: JsonReader): ReportQuestionRequest {
        var questionId: Long? = null
        var testId: Long? = null
        var sessionId: Long? = null
        var issueType: String? = null
        var description: String? = null
        var itemType: String? = null
        // Starts with every bit set; clearing bit 1, 2 or 5 marks test_id, session_id or item_type
        // as seen, matching those parameters' positions in the constructor.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Required and non-null: an explicit null throws here, while an absent key is
                // caught after the loop by missingProperty.
                0 -> questionId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("questionId",
                        "question_id", reader)

                1 -> {
                    testId = nullableLongAdapter.fromJson(reader)
                    // 0xfffffffd clears bit 1 (0x2) even when the value read is null, so an
                    // explicit null replaces the default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                2 -> {
                    sessionId = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 -> issueType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("issueType",
                        "issue_type", reader)

                4 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
                        "description", reader)

                5 -> {
                    itemType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffd9 is all bits except 0x2, 0x4 and 0x20, so this path runs only when test_id,
        // session_id and item_type all appeared; omitting item_type leaves 0xfffffff9 and takes
        // the else branch.
        if (mask0 == 0xffffffd9.toInt()) {
            return ReportQuestionRequest(
                questionId = questionId ?: throw Util.missingProperty("questionId", "question_id", reader),
                testId = testId,
                sessionId = sessionId,
                issueType = issueType ?: throw Util.missingProperty("issueType", "issue_type", reader),
                description = description ?: throw Util.missingProperty("description", "description", reader),
                itemType = itemType
            )
        } else {
            @Suppress("UNCHECKED_CAST")  
            val localConstructor = this.constructorRef ?:
                    ReportQuestionRequest::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                    Long::class.javaObjectType, Long::class.javaObjectType, String::class.java,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Bits still set in the mask make the constructor use defaults for those absent
            // optional fields, and the trailing null fills the marker parameter; required fields
            // are checked first and throw missingProperty if absent.
            return localConstructor.newInstance(
                questionId ?: throw Util.missingProperty("questionId", "question_id", reader),
                testId,
                sessionId,
                issueType ?: throw Util.missingProperty("issueType", "issue_type", reader),
                description ?: throw Util.missingProperty("description", "description", reader),
                itemType,
                mask0,
                null
            )
        }
    }

    public override fun toJson(writer: JsonWriter, value_: ReportQuestionRequest?) {
        if (value_ == null) {
            // Callers that need null support must wrap this adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null optional values go through the nullable adapters, so whether their keys appear
        // depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("question_id")
        longAdapter.toJson(writer, value_.questionId)
        writer.name("test_id")
        nullableLongAdapter.toJson(writer, value_.testId)
        writer.name("session_id")
        nullableLongAdapter.toJson(writer, value_.sessionId)
        writer.name("issue_type")
        stringAdapter.toJson(writer, value_.issueType)
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.name("item_type")
        nullableStringAdapter.toJson(writer, value_.itemType)
        writer.endObject()
    }
}
