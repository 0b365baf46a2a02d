/*
 * Converts OneLinerSubjectsResponse to and from JSON with Moshi. fromJson collects the success and
 * subjects keys in any order and clears one mask bit for each key it reads. When both keys appear,
 * it calls the constructor directly; otherwise it calls the cached default-arguments constructor,
 * so a missing key falls back to false or to an empty list. toJson always writes both keys.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OneLinerSubjectsResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<OneLinerSubjectsResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("success", "subjects")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "success")

    /**
     * The element type is resolved through Moshi, so each subject is decoded by whatever adapter
     * Moshi holds for TaxonomyTerm.
     */
    private val listOfTaxonomyTermAdapter: JsonAdapter<List<TaxonomyTerm>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, TaxonomyTerm::class.java),
        emptySet(), "subjects")

    @Volatile
    private var constructorRef: Constructor<OneLinerSubjectsResponse>? = null

    /**
     * The capacity 46 is 21 characters of prefix, 24 of class name and 1 parenthesis.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("OneLinerSubjectsResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): OneLinerSubjectsResponse {
        var success: Boolean? = false
        // This null is only a placeholder: if subjects never appears, bit 1 stays set and the
        // constructor substitutes emptyList().
        var subjects: List<TaxonomyTerm>? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    success = booleanAdapter.fromJson(reader)
                    if (success == null) {
                        throw Util.unexpectedNull("success", "success", reader)
                    }
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    subjects = listOfTaxonomyTermAdapter.fromJson(reader)
                    // An explicit "subjects": null in the JSON fails here rather than becoming an
                    // empty list.
                    if (subjects == null) {
                        throw Util.unexpectedNull("subjects", "subjects", reader)
                    }
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc means bits 0 and 1 were both cleared; if only subjects arrived, the mask is
        // 0xfffffffe and success defaults to false.
        if (mask0 == 0xfffffffc.toInt()) {
            return OneLinerSubjectsResponse(
                success = success!!,
                subjects = subjects!!,
            )
        } else {
            val localConstructor: Constructor<OneLinerSubjectsResponse> = this.constructorRef ?:
                OneLinerSubjectsResponse::class.java.getDeclaredConstructor(Boolean::class.java,
                List::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // The arguments are the two properties, then the mask, then null for the marker slot.
            return localConstructor.newInstance(success, subjects, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: OneLinerSubjectsResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("subjects")
        listOfTaxonomyTermAdapter.toJson(writer, value_.subjects)
        writer.endObject()
    }
}
