/*
 * Converts TestItem objects to and from JSON objects with Moshi. fromJson matches each key against
 * a fixed name table and reads its value with one of the shared typed adapters. It records, in a
 * bit mask, which keys with a constructor default were seen. When every such key is present, it
 * calls the primary constructor directly. Otherwise it looks up a reflected constructor that
 * accepts the mask, caches it, and reuses it so TestItem's own defaults fill the gaps. toJson
 * writes every property back under the same keys. id and title must always appear with non-null
 * values.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Every delegate adapter is resolved from the given Moshi when this adapter is built, so parsing
 * and writing do no type lookups.
 */
class TestItemJsonAdapter(moshi: Moshi) : JsonAdapter<TestItem>() {

    /**
     * Each name's index is the number selectName returns and the branch taken in fromJson. Adding
     * or reordering a name means moving its when branch and its mask bit with it. Keys use the
     * JSON spelling, so test_order feeds testOrder, while isCached stays camel case.
     */
    private val options = JsonReader.Options.of(
        "id", "title", "excerpt", "permalink", "date",
        "terms", "test_type", "test_type_label", "test_order",
        "unit_number", "unit_label", "access", "price",
        "instructions", "duration", "total_questions", "cover_image", "image",
        "has_access", "is_locked", "is_paid", "attempt_count", "isCached"
    )

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "title")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "excerpt")
    private val nullableTestTermsAdapter: JsonAdapter<TestTerms?> = moshi.adapter(TestTerms::class.java, emptySet(), "terms")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "testOrder")
    /**
     * price is read as whatever JSON value it holds and kept untouched in rawPrice. For example,
     * 9.99 arrives as a Double and "9.99" arrives as a String.
     */
    private val anyAdapter: JsonAdapter<Any> = moshi.adapter(Any::class.java, emptySet(), "rawPrice")
    /**
     * javaObjectType asks for boxed Boolean, so a JSON null becomes null. booleanAdapter below
     * uses the primitive type and does not allow null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "hasAccess")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isCached")

    /**
     * Filled lazily on the first parse that lacks a defaulted key. Two threads may both run the
     * lookup, and the later write simply replaces the earlier one.
     */
    @Volatile
    private var constructorRef: Constructor<TestItem>? = null

    override fun fromJson(reader: JsonReader): TestItem {
        var id: Long? = null
        var title: String? = null
        var excerpt: String? = null
        var permalink: String? = null
        var date: String? = null
        var terms: TestTerms? = null
        var testType: String? = null
        var testTypeLabel: String? = null
        // The 0 and false starting values are passed only when the key was absent, and then the
        // constructor's default replaces them. They exist so primitive int and boolean slots in
        // newInstance never receive null.
        var testOrder: Int? = 0
        var unitNumber: Int? = 0
        var unitLabel: String? = null
        var access: String? = null
        var rawPrice: Any? = null
        var instructions: String? = null
        var duration: Int? = 0
        var totalQuestions: Int? = 0
        var coverImage: String? = null
        var image: String? = null
        var hasAccess: Boolean? = null
        var isLocked: Boolean? = null
        var isPaid: Boolean? = null
        var attemptCount: Int? = 0
        var isCached: Boolean? = false

        // Each cleared bit marks a parameter with a default value that was present in the JSON
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a non-nullable key raises unexpectedNull. This is kept
                // apart from missingProperty, which is raised later when the key never appeared.
                0 -> { id = longAdapter.fromJson(reader); if (id == null) throw Util.unexpectedNull("id", "id", reader) }
                1 -> { title = stringAdapter.fromJson(reader); if (title == null) throw Util.unexpectedNull("title", "title", reader) }
                // Clearing bit n (0x4 is bit 2, the third parameter) marks that parameter as
                // supplied, even when its value is null, so the constructor will not apply its
                // default.
                2 -> { excerpt = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x4.inv() }
                3 -> { permalink = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x8.inv() }
                4 -> { date = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x10.inv() }
                5 -> { terms = nullableTestTermsAdapter.fromJson(reader); mask0 = mask0 and 0x20.inv() }
                6 -> { testType = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x40.inv() }
                7 -> { testTypeLabel = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x80.inv() }
                8 -> { testOrder = intAdapter.fromJson(reader); if (testOrder == null) throw Util.unexpectedNull("testOrder", "test_order", reader); mask0 = mask0 and 0x100.inv() }
                9 -> { unitNumber = intAdapter.fromJson(reader); if (unitNumber == null) throw Util.unexpectedNull("unitNumber", "unit_number", reader); mask0 = mask0 and 0x200.inv() }
                10 -> { unitLabel = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x400.inv() }
                // access has a default, but the non-null string adapter rejects an explicit null.
                11 -> { access = stringAdapter.fromJson(reader); if (access == null) throw Util.unexpectedNull("access", "access", reader); mask0 = mask0 and 0x800.inv() }
                12 -> { rawPrice = anyAdapter.fromJson(reader); mask0 = mask0 and 0x1000.inv() }
                13 -> { instructions = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x2000.inv() }
                14 -> { duration = intAdapter.fromJson(reader); if (duration == null) throw Util.unexpectedNull("duration", "duration", reader); mask0 = mask0 and 0x4000.inv() }
                15 -> { totalQuestions = intAdapter.fromJson(reader); if (totalQuestions == null) throw Util.unexpectedNull("totalQuestions", "total_questions", reader); mask0 = mask0 and 0x8000.inv() }
                16 -> { coverImage = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x10000.inv() }
                17 -> { image = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x20000.inv() }
                18 -> { hasAccess = nullableBooleanAdapter.fromJson(reader); mask0 = mask0 and 0x40000.inv() }
                19 -> { isLocked = nullableBooleanAdapter.fromJson(reader); mask0 = mask0 and 0x80000.inv() }
                20 -> { isPaid = nullableBooleanAdapter.fromJson(reader); mask0 = mask0 and 0x100000.inv() }
                21 -> { attemptCount = intAdapter.fromJson(reader); if (attemptCount == null) throw Util.unexpectedNull("attemptCount", "attempt_count", reader); mask0 = mask0 and 0x200000.inv() }
                22 -> { isCached = booleanAdapter.fromJson(reader); if (isCached == null) throw Util.unexpectedNull("isCached", "isCached", reader); mask0 = mask0 and 0x400000.inv() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // The bits for parameters 2 through 22 sum to 0x7FFFFC, which is 8388604. -1 with those
        // bits cleared is -8388605. This value means every defaulted key appeared, while bits 0
        // and 1 for id and title are never cleared.
        if (mask0 == -8388605) {
            if (id == null) throw Util.missingProperty("id", "id", reader)
            if (title == null) throw Util.missingProperty("title", "title", reader)
            // The !! and the cast cannot fail here: each of those branches threw on null, and the
            // full mask proves every key was read.
            return TestItem(
                id,
                title,
                excerpt,
                permalink,
                date,
                terms,
                testType,
                testTypeLabel,
                testOrder!!,
                unitNumber!!,
                unitLabel,
                access as String,
                rawPrice,
                instructions,
                duration!!,
                totalQuestions!!,
                coverImage,
                image,
                hasAccess,
                isLocked,
                isPaid,
                attemptCount!!,
                isCached!!
            )
        }

        var constructor = constructorRef
        if (constructor == null) {
            // The types must match TestItem's primary parameters in order, followed by the Int
            // mask and the marker. Any mismatch makes getDeclaredConstructor throw
            // NoSuchMethodException.
            constructor = TestItem::class.java.getDeclaredConstructor(
                Long::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                TestTerms::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                Any::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                Boolean::class.javaObjectType,
                Boolean::class.javaObjectType,
                Boolean::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            constructorRef = constructor
        }
        // These checks run after the lookup so an absent id or title is reported as missing rather
        // than passed on as null.
        if (id == null) throw Util.missingProperty("id", "id", reader)
        if (title == null) throw Util.missingProperty("title", "title", reader)

        // For example, {"id":5,"title":"A","access":"free"} clears only bit 11, giving mask0 =
        // -2049. The constructor then applies defaults for every other set bit from 2 upward, and
        // the trailing null fills the marker slot.
        val instance = constructor.newInstance(
            id,
            title,
            excerpt,
            permalink,
            date,
            terms,
            testType,
            testTypeLabel,
            testOrder,
            unitNumber,
            unitLabel,
            access,
            rawPrice,
            instructions,
            duration,
            totalQuestions,
            coverImage,
            image,
            hasAccess,
            isLocked,
            isPaid,
            attemptCount,
            isCached,
            mask0,
            null
        )
        return instance
    }

    /**
     * Writes keys in the same order as the name table, so the output can be read back by fromJson.
     * A null TestItem is rejected instead of being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value: TestItem?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value.id)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("excerpt")
        nullableStringAdapter.toJson(writer, value.excerpt)
        writer.name("permalink")
        nullableStringAdapter.toJson(writer, value.permalink)
        writer.name("date")
        nullableStringAdapter.toJson(writer, value.date)
        writer.name("terms")
        nullableTestTermsAdapter.toJson(writer, value.terms)
        writer.name("test_type")
        nullableStringAdapter.toJson(writer, value.testType)
        writer.name("test_type_label")
        nullableStringAdapter.toJson(writer, value.testTypeLabel)
        writer.name("test_order")
        intAdapter.toJson(writer, value.testOrder)
        writer.name("unit_number")
        intAdapter.toJson(writer, value.unitNumber)
        writer.name("unit_label")
        nullableStringAdapter.toJson(writer, value.unitLabel)
        writer.name("access")
        stringAdapter.toJson(writer, value.access)
        writer.name("price")
        // rawPrice goes out through the Any adapter, which writes it according to its runtime
        // type, such as a number for a Double or a string for a String.
        anyAdapter.toJson(writer, value.rawPrice)
        writer.name("instructions")
        nullableStringAdapter.toJson(writer, value.instructions)
        writer.name("duration")
        intAdapter.toJson(writer, value.duration)
        writer.name("total_questions")
        intAdapter.toJson(writer, value.totalQuestions)
        writer.name("cover_image")
        nullableStringAdapter.toJson(writer, value.coverImage)
        writer.name("image")
        nullableStringAdapter.toJson(writer, value.image)
        writer.name("has_access")
        nullableBooleanAdapter.toJson(writer, value.hasAccess)
        writer.name("is_locked")
        nullableBooleanAdapter.toJson(writer, value.isLockedField)
        writer.name("is_paid")
        nullableBooleanAdapter.toJson(writer, value.isPaidField)
        writer.name("attempt_count")
        intAdapter.toJson(writer, value.attemptCount)
        writer.name("isCached")
        // isCached is written with the primitive adapter because the property cannot be null.
        booleanAdapter.toJson(writer, value.isCached)
        writer.endObject()
    }

    /**
     * Gives a readable label when the adapter appears in logs or error messages.
     */
    override fun toString(): String = "GeneratedJsonAdapter(${"TestItem"})"
}
