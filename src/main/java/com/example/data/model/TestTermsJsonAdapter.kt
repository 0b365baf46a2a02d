/*
 * Converts between a JSON object with exam, subject and test_series keys and a TestTerms instance,
 * reading every list through one shared TaxonomyTerm list adapter. fromJson records in a bit mask
 * which keys it saw. If it saw all three, it calls the primary constructor; otherwise it calls
 * Kotlin's defaults constructor, found by reflection and cached in constructorRef.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TestTermsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TestTerms>() {
    /**
     * selectName returns an index into this list, so the when branches 0 to 2 must keep this
     * order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("exam", "subject", "test_series")

    private val listOfTaxonomyTermAdapter: JsonAdapter<List<TaxonomyTerm>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, TaxonomyTerm::class.java), emptySet(), "exam")

    @Volatile
    private var constructorRef: Constructor<TestTerms>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"TestTerms"})"

    override fun fromJson(reader: JsonReader): TestTerms {
        var exam: List<TaxonomyTerm>? = null
        var subject: List<TaxonomyTerm>? = null
        var testSeries: List<TaxonomyTerm>? = null

        // Every bit starts set, and reading field i clears bit i, so a set bit marks an absent
        // key; with only exam present, -1 and ~1 gives -2.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null throws instead of being stored, and a repeated key overwrites
                    // the earlier list.
                    exam = listOfTaxonomyTermAdapter.fromJson(reader) ?: throw Util.unexpectedNull("exam", "exam", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    subject = listOfTaxonomyTermAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subject", "subject", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    testSeries = listOfTaxonomyTermAdapter.fromJson(reader) ?: throw Util.unexpectedNull("testSeries", "test_series", reader)
                    mask0 = mask0 and 4.inv()
                }
            }
        }
        reader.endObject()

        // -8 is ~7, meaning bits 0 to 2 are all cleared, so the three !! below cannot fail.
        if (mask0 == -8) {
            return TestTerms(exam!!, subject!!, testSeries!!)
        }

        // The trailing Int and marker parameters belong to Kotlin's synthetic defaults
        // constructor; concurrent first calls may each look it up, and the last write is kept.
        val localConstructor: Constructor<TestTerms> = constructorRef ?: TestTerms::class.java.getDeclaredConstructor(List::class.java, List::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
        // The constructor replaces each argument whose bit is still set with its declared default,
        // so the nulls passed for absent keys go unused.
        return localConstructor.newInstance(exam, subject, testSeries, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: TestTerms?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("exam")
        listOfTaxonomyTermAdapter.toJson(writer, value_.exam)
        writer.name("subject")
        listOfTaxonomyTermAdapter.toJson(writer, value_.subject)
        writer.name("test_series")
        listOfTaxonomyTermAdapter.toJson(writer, value_.testSeries)
        writer.endObject()
    }
}
