/*
 * Converts OneLinerTerms, two TaxonomyTerm lists under the keys subject and level, to and from
 * JSON with Moshi, and both keys share one list adapter. fromJson tracks in a bit mask which keys
 * appeared. If either key is missing, it builds the object through a cached reflective
 * default-arguments constructor, so the absent list becomes empty. toJson writes both lists each
 * time.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OneLinerTermsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<OneLinerTerms>() {
    private val options: JsonReader.Options = JsonReader.Options.of("subject", "level")

    private val listOfTaxonomyTermAdapter: JsonAdapter<List<TaxonomyTerm>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, TaxonomyTerm::class.java),
        emptySet(), "subject")

    @Volatile
    private var constructorRef: Constructor<OneLinerTerms>? = null

    /**
     * The capacity 35 is 21 characters of prefix, 13 of class name and 1 parenthesis.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("OneLinerTerms").append(')')
    }

    override fun fromJson(reader: JsonReader): OneLinerTerms {
        var subject: List<TaxonomyTerm>? = null
        var level: List<TaxonomyTerm>? = null
        // Bit 0 tracks subject and bit 1 tracks level; a bit still set at the end selects that
        // property's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unrecognised keys are skipped together with their entire values.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    subject = listOfTaxonomyTermAdapter.fromJson(reader)
                    if (subject == null) {
                        throw Util.unexpectedNull("subject", "subject", reader)
                    }
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    level = listOfTaxonomyTermAdapter.fromJson(reader)
                    // A null level in the JSON throws here rather than defaulting to an empty
                    // list.
                    if (level == null) {
                        throw Util.unexpectedNull("level", "level", reader)
                    }
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // For example, {"level": []} leaves the mask at 0xfffffffe, so this test fails and subject
        // defaults to emptyList().
        if (mask0 == 0xfffffffc.toInt()) {
            return OneLinerTerms(
                subject = subject!!,
                level = level!!,
            )
        } else {
            val localConstructor: Constructor<OneLinerTerms> = this.constructorRef ?:
                OneLinerTerms::class.java.getDeclaredConstructor(List::class.java, List::class.java,
                Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            return localConstructor.newInstance(subject, level, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: OneLinerTerms?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("subject")
        listOfTaxonomyTermAdapter.toJson(writer, value_.subject)
        writer.name("level")
        listOfTaxonomyTermAdapter.toJson(writer, value_.level)
        writer.endObject()
    }
}
