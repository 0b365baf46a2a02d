/*
 * Converts RevisionNotesResponse to and from JSON. fromJson matches the four keys by index,
 * rejects a JSON null for any of them, and records each key it sees by clearing a bit in mask0. A
 * complete object goes straight to the primary constructor, while a partial one goes through a
 * reflected, cached constructor that fills unseen fields with the data class defaults. toJson
 * writes all four keys in declaration order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RevisionNotesResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RevisionNotesResponse>() {
    /**
     * The index order matches the when branches: success is 0, test_id is 1, total_notes is 2 and
     * notes is 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "test_id",
            "total_notes", "notes")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "success")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "testId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "totalNotes")

    /**
     * Each element of the list is parsed by whatever adapter moshi supplies for RevisionNoteItem.
     */
    private val listOfRevisionNoteItemAdapter:
            JsonAdapter<List<RevisionNoteItem>> = moshi.adapter(Types.newParameterizedType(List::class.java,
            RevisionNoteItem::class.java), emptySet(), "notes")

    @Volatile
    private var constructorRef: Constructor<RevisionNotesResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"RevisionNotesResponse"})"

    override fun fromJson(reader: JsonReader): RevisionNotesResponse {
        // These initial values are placeholders; when a key is absent its bit stays set and the
        // constructor uses the default from RevisionNotesResponse instead.
        var success: Boolean? = false
        var testId: Long? = 0L
        var totalNotes: Int? = 0
        var notes: List<RevisionNoteItem>? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                            "success", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    testId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("testId", "test_id",
                            reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    totalNotes = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalNotes",
                            "total_notes", reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    // A notes key that is present but null throws here rather than falling back to
                    // emptyList(), which applies only when the key is missing.
                    notes = listOfRevisionNoteItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("notes",
                            "notes", reader)
                    mask0 = mask0 and 0x8.inv()
                }
                else -> {
                }
            }
        }
        reader.endObject()
        // Four cleared bits turn -1 into 0xFFFFFFF0. A body with only success and test_id leaves
        // 0xFFFFFFFC, so totalNotes becomes 0 and notes becomes an empty list.
        if (mask0 == 0xFFFFFFF0.toInt()) {
            // Every field was present, so the primary constructor can be called directly.
            return RevisionNotesResponse(
                success = success!!,
                testId = testId!!,
                totalNotes = totalNotes!!,
                notes = notes!!,
            )
        } else {
            // The parameter types must match the synthetic constructor exactly (the four fields,
            // the int mask, then the marker), and the result is cached for later partial objects.
            val localConstructor = this.constructorRef ?: RevisionNotesResponse::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            // notes may be null here; the constructor ignores it when bit 0x8 is set.
            return localConstructor.newInstance(
                success,
                testId,
                totalNotes,
                notes,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, `value`: RevisionNotesResponse?) {
        if (`value` == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, `value`.success)
        writer.name("test_id")
        longAdapter.toJson(writer, `value`.testId)
        writer.name("total_notes")
        // totalNotes is written as stored and is never checked against the size of notes, either
        // here or in fromJson.
        intAdapter.toJson(writer, `value`.totalNotes)
        writer.name("notes")
        listOfRevisionNoteItemAdapter.toJson(writer, `value`.notes)
        writer.endObject()
    }
}
