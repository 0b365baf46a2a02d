/*
 * Reads and writes a DashboardSummary as a JSON object with the keys attempts, average_marks and
 * average_questions. fromJson matches each key by its index in options and records in a bit mask
 * which keys arrived. When all three are present it calls the plain constructor. Otherwise it
 * calls a default-argument constructor, which it looks up by reflection once and then caches.
 * toJson always writes all three keys in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DashboardSummaryJsonAdapter(moshi: Moshi) : JsonAdapter<DashboardSummary>() {
    /**
     * The index order here (0, 1, 2) is what the when branches in fromJson switch on.
     */
    private val options = JsonReader.Options.of("attempts", "average_marks", "average_questions")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "attempts")
    /**
     * Shared by both double properties.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "averageMarks")

    /**
     * Cached after the first lookup so later partial objects skip reflection; volatile so other
     * threads see the cached constructor.
     */
    @Volatile
    private var constructorRef: Constructor<DashboardSummary>? = null

    override fun fromJson(reader: JsonReader): DashboardSummary {
        var attempts: Int = 0
        var averageMarks: Double = 0.0
        var averageQuestions: Double = 0.0
        // A cleared bit marks a property that was read from the JSON
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    attempts = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("attempts", "attempts", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    averageMarks = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("averageMarks", "average_marks", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    averageQuestions = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("averageQuestions", "average_questions", reader)
                    mask0 = mask0 and 4.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -8 means bits 0 to 2 are all cleared, so every property was read; for example, reading
        // only attempts and average_marks gives -1 & ~1 & ~2 = -4, which falls through to the
        // constructor below.
        if (mask0 == -8) {
            return DashboardSummary(attempts, averageMarks, averageQuestions)
        }
        // Missing properties take the defaults of the synthetic constructor
        val localConstructor = constructorRef ?: DashboardSummary::class.java.getDeclaredConstructor(
            Int::class.javaPrimitiveType,
            Double::class.javaPrimitiveType,
            Double::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        // The bits still set in the mask tell the constructor which arguments to replace with
        // defaults; the trailing null fills the marker parameter.
        return localConstructor.newInstance(attempts, averageMarks, averageQuestions, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: DashboardSummary?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("attempts")
        intAdapter.toJson(writer, value.attempts)

        writer.name("average_marks")
        doubleAdapter.toJson(writer, value.averageMarks)

        writer.name("average_questions")
        doubleAdapter.toJson(writer, value.averageQuestions)

        writer.endObject()
    }

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("DashboardSummary").append(')')
    }
}
