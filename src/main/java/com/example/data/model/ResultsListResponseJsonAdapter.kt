/*
 * Reads a JSON object into a ResultsListResponse and writes one back, using one child adapter per
 * field type. fromJson clears one mask bit per key it reads. It calls the constructor directly
 * only when both keys appeared. Otherwise it reflectively calls a cached constructor that takes
 * the mask, so absent fields keep their defaults.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ResultsListResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResultsListResponse>() {
    /**
     * The index returned by selectName against this list picks the case in fromJson, and -1 means
     * the name is unknown.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "results")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "success")

    private val listOfTestResultSummaryAdapter: JsonAdapter<List<TestResultSummary>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, TestResultSummary::class.java),
            emptySet(), "results")

    @Volatile
    private var constructorRef: Constructor<ResultsListResponse>? = null

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("ResultsListResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): ResultsListResponse {
        // Non-null start because the reflective constructor's boolean parameter is primitive and
        // cannot receive null when the key is absent.
        var success: Boolean? = false
        var results: List<TestResultSummary>? = null
        // Bit 0 tracks success and bit 1 tracks results; the set bits left at the end mark
        // parameters needing defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // success
                    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                            "success", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // results
                    results = listOfTestResultSummaryAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("results", "results", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // Both bits cleared gives -1 and ~0x3 = 0xfffffffc; with only success read the mask is
        // 0xfffffffe, so the reflective path runs.
        if (mask0 == 0xfffffffc.toInt()) {
            // All parameters present, we can just call the constructor.
            return ResultsListResponse(
                success = success!!,
                results = results!!
            )
        } else {
            // At least one parameter has its default value, fallback to reflection.
            val localConstructor = this.constructorRef ?:
                    ResultsListResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                    List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it }
            // Bit 1 still set tells the constructor to use the default list, not the null held in
            // results.
            return localConstructor.newInstance(
                /*success*/ success,
                /*results*/ results,
                /*mask0*/ mask0,
                /*constructor marker*/ null
            )
        }
    }

    /**
     * Passing null throws; both keys are always written.
     */
    override fun toJson(writer: JsonWriter, value_: ResultsListResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("results")
        listOfTestResultSummaryAdapter.toJson(writer, value_.results)
        writer.endObject()
    }
}
