/*
 * Converts RevisionNoteItem to and from a JSON object with snake_case keys. fromJson reads keys in
 * any order through the options table, skips unknown ones, and clears one bit of mask0 for each
 * key it sees. If all seven keys were seen it calls the primary constructor; otherwise it calls
 * the defaults-aware constructor, which is found by reflection once and cached in constructorRef,
 * and passes the mask so that parameters for unseen keys take their declared defaults. toJson
 * always writes all seven keys in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RevisionNoteItemJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RevisionNoteItem>() {
    /**
     * The key order here fixes the index that selectName returns, so it must match the when
     * branches and the mask bit each branch clears (index n clears bit 1 shl n).
     */
    private val options: JsonReader.Options = JsonReader.Options.of("concept_id",
            "explanation", "explanation_hi", "explanation_img", "key_concept", "takeaway",
            "correct_fact")

    /**
     * The name argument to each adapter lookup is used only in error messages; each of these
     * adapters is shared by every field of its type.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "conceptId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "explanation")

    /**
     * explanation_hi and explanation_img go through this adapter, so a JSON null for either is
     * stored as null rather than rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "explanationHi")

    /**
     * Volatile, so a constructor cached by one thread is visible to others; until it is set, each
     * partial object triggers a reflective lookup.
     */
    @Volatile
    private var constructorRef: Constructor<RevisionNoteItem>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"RevisionNoteItem"})"

    override fun fromJson(reader: JsonReader): RevisionNoteItem {
        // conceptId's 0L is only a placeholder: when the key is absent its mask bit stays set, and
        // the constructor uses the default instead.
        var conceptId: Long? = 0L
        var explanation: String? = null
        var explanationHi: String? = null
        var explanationImg: String? = null
        var keyConcept: String? = null
        var takeaway: String? = null
        var correctFact: String? = null
        // All bits start set, and a set bit means that field was not seen in the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped along with their values, so extra fields in the
                    // payload do not make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for a required field throws at once and names both the Kotlin
                    // name and the JSON name; a repeated key overwrites the earlier value.
                    conceptId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("conceptId",
                            "concept_id", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    explanation = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("explanation",
                            "explanation", reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    explanationHi = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    explanationImg = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    keyConcept = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("keyConcept",
                            "key_concept", reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    takeaway = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("takeaway",
                            "takeaway", reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    correctFact = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("correctFact",
                            "correct_fact", reader)
                    mask0 = mask0 and 0x40.inv()
                }
                else -> {
                }
            }
        }
        reader.endObject()
        // Clearing bits 0x1 through 0x40 turns -1 into 0xFFFFFF80. If, for example, explanation_hi
        // is missing, mask0 is 0xFFFFFF84 and the else branch runs with bit 0x4 still set.
        if (mask0 == 0xFFFFFF80.toInt()) {
            // Every field was present, so the primary constructor can be called directly.
            return RevisionNoteItem(
                conceptId = conceptId!!,
                explanation = explanation!!,
                explanationHi = explanationHi,
                explanationImg = explanationImg,
                keyConcept = keyConcept!!,
                takeaway = takeaway!!,
                correctFact = correctFact!!,
            )
        } else {
            // The synthetic constructor takes the seven fields, then the mask as an int, then a
            // marker parameter that is always passed null.
            val localConstructor = this.constructorRef ?: RevisionNoteItem::class.java.getDeclaredConstructor(
                Long::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Parameters whose mask bit is set get their defaults in place of the null or
            // placeholder values passed here.
            return localConstructor.newInstance(
                conceptId,
                explanation,
                explanationHi,
                explanationImg,
                keyConcept,
                takeaway,
                correctFact,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, `value`: RevisionNoteItem?) {
        if (`value` == null) {
            // Only non-null values are accepted; wrapping this adapter with nullSafe() lets it
            // handle null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("concept_id")
        longAdapter.toJson(writer, `value`.conceptId)
        writer.name("explanation")
        stringAdapter.toJson(writer, `value`.explanation)
        writer.name("explanation_hi")
        // Nullable fields are still written under their key, and whether a null value appears in
        // the output depends on the writer's null settings.
        nullableStringAdapter.toJson(writer, `value`.explanationHi)
        writer.name("explanation_img")
        nullableStringAdapter.toJson(writer, `value`.explanationImg)
        writer.name("key_concept")
        stringAdapter.toJson(writer, `value`.keyConcept)
        writer.name("takeaway")
        stringAdapter.toJson(writer, `value`.takeaway)
        writer.name("correct_fact")
        stringAdapter.toJson(writer, `value`.correctFact)
        writer.endObject()
    }
}
