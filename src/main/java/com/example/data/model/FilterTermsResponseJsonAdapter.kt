/*
 * Converts FilterTermsResponse to and from a JSON object keyed success, taxonomy and terms.
 * fromJson starts each property at the same value as the class default and overwrites it only when
 * its key appears. It skips unknown keys, so a missing key yields false, an empty string or an
 * empty list. A key that is present with a JSON null throws instead. toJson always writes all
 * three keys.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FilterTermsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<FilterTermsResponse>() {
    private val options = JsonReader.Options.of("success", "taxonomy", "terms")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "success")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "taxonomy")
    /**
     * Built for the parameterized type List<TaxonomyTerm>, so each element goes through whatever
     * TaxonomyTerm adapter this Moshi instance resolves.
     */
    private val listOfTaxonomyTermAdapter = moshi.adapter<List<TaxonomyTerm>>(
        Types.newParameterizedType(List::class.java, TaxonomyTerm::class.java),
        emptySet(),
        "terms"
    )

    override fun fromJson(reader: JsonReader): FilterTermsResponse {
        var success: Boolean = false
        var taxonomy: String = ""
        var terms: List<TaxonomyTerm> = emptyList()

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success", "success", reader)
                1 -> taxonomy = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("taxonomy", "taxonomy", reader)
                2 -> terms = listOfTaxonomyTermAdapter.fromJson(reader) ?: throw Util.unexpectedNull("terms", "terms", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Calls the full constructor every time, because the locals already hold the defaults, so
        // no default-argument path is needed as in the DashboardSummary adapter.
        return FilterTermsResponse(success, taxonomy, terms)
    }

    override fun toJson(writer: JsonWriter, value: FilterTermsResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value.success)

        writer.name("taxonomy")
        stringAdapter.toJson(writer, value.taxonomy)

        writer.name("terms")
        listOfTaxonomyTermAdapter.toJson(writer, value.terms)

        writer.endObject()
    }

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("FilterTermsResponse").append(')')
    }
}
