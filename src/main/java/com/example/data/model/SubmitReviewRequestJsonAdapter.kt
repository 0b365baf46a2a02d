/*
 * Reads and writes SubmitReviewRequest as a four-key JSON object through Moshi. fromJson loops
 * over the keys and skips unknown ones. item_id, rating and review_text must be present and
 * non-null, while item_type may be absent. If item_type was read, the constructor is called
 * directly; otherwise Kotlin's default-argument constructor, found once by reflection, supplies
 * its default. toJson writes all four keys in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SubmitReviewRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SubmitReviewRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("item_type", "item_id", "rating",
        "review_text")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "itemType")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "itemId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "rating")

    /**
     * Looked up the first time the default path runs, then reused across calls and threads.
     */
    @Volatile
    private var constructorRef: Constructor<SubmitReviewRequest>? = null

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("SubmitReviewRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): SubmitReviewRequest {
        // All four start as null so that, after the loop, a missing key can be told apart from one
        // that was read.
        var itemType: String? = null
        var itemId: Long? = null
        var rating: Int? = null
        var reviewText: String? = null
        // Only bit 0 is ever cleared, because item_type is the only property with a default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws through unexpectedNull; an absent key instead
                    // leads to missingProperty after the loop.
                    itemType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemType",
                      "item_type", reader)
                    mask0 = mask0 and (1.inv())
                }
                // Required keys clear no mask bit, and a repeated key overwrites the earlier
                // value.
                1 -> itemId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemId",
                      "item_id", reader)
                2 -> rating = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rating",
                      "rating", reader)
                3 -> reviewText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reviewText",
                      "review_text", reader)
                -1 -> {
                    // selectName leaves an unknown name unread, so the name is skipped first and
                    // then its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The value -2 means item_type was read. Required values are then checked in the order
        // itemId, rating, reviewText, so the first missing one is the one reported.
        if (mask0 == 0xFFFFFFFE.toInt()) {
            return SubmitReviewRequest(
                itemType = itemType!!,
                itemId = itemId ?: throw Util.missingProperty("itemId", "item_id", reader),
                rating = rating ?: throw Util.missingProperty("rating", "rating", reader),
                reviewText = reviewText ?: throw Util.missingProperty("reviewText", "review_text",
                    reader)
            )
        } else {
            // Example: {"item_id":5,"rating":4,"review_text":"ok"} leaves mask0 at -1, so this
            // constructor runs with bit 0 set, the null itemType is replaced, and itemType becomes
            // "test".
            val localConstructor = constructorRef ?:
                SubmitReviewRequest::class.java.getDeclaredConstructor(String::class.java,
                Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { constructorRef = it }
            return localConstructor.newInstance(
                itemType,
                itemId ?: throw Util.missingProperty("itemId", "item_id", reader),
                rating ?: throw Util.missingProperty("rating", "rating", reader),
                reviewText ?: throw Util.missingProperty("reviewText", "review_text", reader),
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SubmitReviewRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("item_type")
        stringAdapter.toJson(writer, value_.itemType)
        writer.name("item_id")
        longAdapter.toJson(writer, value_.itemId)
        writer.name("rating")
        intAdapter.toJson(writer, value_.rating)
        writer.name("review_text")
        stringAdapter.toJson(writer, value_.reviewText)
        writer.endObject()
    }
}
