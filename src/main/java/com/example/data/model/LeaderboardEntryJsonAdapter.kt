/*
 * Reads and writes LeaderboardEntry as a JSON object with Moshi. fromJson matches each key against
 * a fixed option table, decodes it with one of five delegate adapters, and clears a mask bit for
 * each optional field it sees. If every optional field was present, it calls the primary
 * constructor. Otherwise it passes the mask to Kotlin's default-argument constructor so that
 * missing fields take their declared defaults. toJson writes all nine fields back under the same
 * key names.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LeaderboardEntryJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LeaderboardEntry>() {
    /**
     * Order matters: selectName returns the index into this list, and the when branches in
     * fromJson rely on it (0 is student_id, 8 is isCurrentUser).
     */
    private val options: JsonReader.Options = JsonReader.Options.of("student_id", "name", "marks",
            "rank", "percentile", "accuracy", "tests_attempted", "created_at", "isCurrentUser")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java, emptySet(),
            "studentId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "name")

    /**
     * Shared by marks, percentile and accuracy, so those values keep whatever type Moshi's object
     * adapter yields; the entry's accessors convert them later.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter<Any?>(Any::class.java,
            emptySet(), "marks")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
            emptySet(), "rank")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
            emptySet(), "isCurrentUser")

    /**
     * The default-argument constructor is looked up lazily and cached. It is volatile so a lookup
     * made on one thread is seen by others, and a race only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<LeaderboardEntry>? = null

    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("LeaderboardEntry").append(')') }

    override fun fromJson(reader: JsonReader): LeaderboardEntry {
        // studentId has no default, so if student_id never appears, both construction branches
        // below throw missingProperty.
        var studentId: Long? = null
        var name: String? = null
        var marks: Any? = null
        var rank: Int? = null
        var rawPercentile: Any? = null
        var rawAccuracy: Any? = null
        var testsAttempted: Int? = null
        var createdAt: String? = null
        var isCurrentUser: Boolean? = false
        // Starts with all bits set, and bit n is cleared when the field at constructor position n
        // appears. Bit 0 (studentId) is never cleared because that parameter has no default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for a non-nullable field fails immediately instead of falling
                    // back to the default.
                    studentId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("studentId",
                            "student_id", reader)
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                            reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    marks = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    rank = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    rawPercentile = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    rawAccuracy = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    testsAttempted = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    createdAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt",
                            "created_at", reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    isCurrentUser = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isCurrentUser",
                            "isCurrentUser", reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                -1 -> {
                    // Keys not in options are skipped together with their values, so extra fields
                    // in the payload are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffe01 means bits 1 through 8 are all cleared, so every defaulted field was present
        // and the casts below never see null.
        if (mask0 == 0xfffffe01.toInt()) {
            return LeaderboardEntry(
                studentId = studentId ?: throw Util.missingProperty("studentId", "student_id", reader),
                name = name as kotlin.String,
                marks = marks,
                rank = rank,
                rawPercentile = rawPercentile,
                rawAccuracy = rawAccuracy,
                testsAttempted = testsAttempted,
                createdAt = createdAt as kotlin.String,
                isCurrentUser = isCurrentUser as kotlin.Boolean,
            )
        } else {
            // The parameter types mirror the primary constructor, followed by the Int mask and the
            // marker argument that Kotlin's default-argument constructor takes.
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef
                    ?: LeaderboardEntry::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                            String::class.java, Any::class.java, Int::class.javaObjectType, Any::class.java,
                            Any::class.java, Int::class.javaObjectType, String::class.java,
                            Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it }
            // Example: if only student_id and name appear, mask0 is 0xfffffffd, leaving bits 2 to
            // 8 set. The constructor then substitutes defaults for marks through isCurrentUser and
            // ignores the placeholder values passed for them.
            return localConstructor.newInstance(
                studentId ?: throw Util.missingProperty("studentId", "student_id", reader),
                name,
                marks,
                rank,
                rawPercentile,
                rawAccuracy,
                testsAttempted,
                createdAt,
                isCurrentUser,
                mask0,
                null,
            )
        }
    }

    /**
     * A null value is rejected, so callers that need nulls must wrap the adapter with nullSafe().
     * Nullable fields are handed to their adapters even when null.
     */
    override fun toJson(writer: JsonWriter, value: LeaderboardEntry?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("student_id")
        longAdapter.toJson(writer, value.studentId)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("marks")
        nullableAnyAdapter.toJson(writer, value.marks)
        writer.name("rank")
        nullableIntAdapter.toJson(writer, value.rank)
        writer.name("percentile")
        nullableAnyAdapter.toJson(writer, value.rawPercentile)
        writer.name("accuracy")
        nullableAnyAdapter.toJson(writer, value.rawAccuracy)
        writer.name("tests_attempted")
        nullableIntAdapter.toJson(writer, value.testsAttempted)
        writer.name("created_at")
        stringAdapter.toJson(writer, value.createdAt)
        writer.name("isCurrentUser")
        booleanAdapter.toJson(writer, value.isCurrentUser)
        writer.endObject()
    }
}
