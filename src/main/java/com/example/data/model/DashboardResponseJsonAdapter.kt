/*
 * Converts the dashboard JSON object to and from DashboardResponse, handing the summary object and
 * the recent_results array to adapters obtained from moshi. fromJson records in mask0 which of the
 * three keys appeared. When all three did, it calls the constructor directly. Otherwise it calls
 * the default-argument constructor, which is found by reflection, cached in constructorRef, and
 * lets missing keys take the defaults declared in DashboardResponse.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DashboardResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DashboardResponse>() {
    /**
     * Index order here must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "success",
        "summary",
        "recent_results",
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType!!,
        emptySet(),
        "success",
    )

    private val nullableDashboardSummaryAdapter: JsonAdapter<DashboardSummary?> =
        moshi.adapter(
            DashboardSummary::class.java,
            emptySet(),
            "summary",
        )

    /**
     * Built from a parameterized List type, so each element is read by the adapter moshi supplies
     * for DashboardRecentResult.
     */
    private val listOfDashboardRecentResultAdapter: JsonAdapter<List<DashboardRecentResult>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java,
                DashboardRecentResult::class.java),
            emptySet(),
            "recentResults",
        )

    @Volatile
    private var constructorRef: Constructor<DashboardResponse>? = null

    override fun fromJson(reader: JsonReader): DashboardResponse {
        // Starts as false rather than null, so a primitive boolean can still be passed to the
        // reflective constructor when success is absent.
        var success: Boolean? = false
        var summary: DashboardSummary? = null
        var recentResults: List<DashboardRecentResult>? = null
        // Bit 0 tracks success, bit 1 summary and bit 2 recent_results, and each bit is cleared
        // when its key is read.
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
                    if (success == null) throw Util.unexpectedNull("success", "success", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // summary is nullable, so an explicit null is accepted without a check and
                    // still clears bit 1.
                    summary = nullableDashboardSummaryAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    recentResults = listOfDashboardRecentResultAdapter.fromJson(reader)
                    // A null list throws rather than falling back to emptyList.
                    if (recentResults == null) throw Util.unexpectedNull("recentResults", "recent_results",
                        reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        // Example: {"success":true,"recent_results":[]} clears bits 0 and 2, leaving 0xfffffffa.
        // That differs from 0xfffffff8, so the reflective path runs and summary takes its default
        // null.
        reader.endObject()
        // Every parameter with a default value was present, so the primary constructor can be used
        if (mask0 == 0xfffffff8.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return DashboardResponse(
                success = success ?: throw Util.missingProperty("success", "success", reader),
                summary = summary,
                recentResults = recentResults as List<DashboardRecentResult>,
            )
        } else {
            // The parameters are the three properties, then the int mask, then a marker argument
            // passed as null.
            val localConstructor: Constructor<DashboardResponse> = this.constructorRef ?:
                (DashboardResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType, DashboardSummary::class.java,
                        List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it })
            return localConstructor.newInstance(
                success,
                summary,
                recentResults,
                mask0,
                null,
            )
        }
    }

    /**
     * A null value_ throws, and otherwise all three keys are written in options order.
     */
    override fun toJson(writer: JsonWriter, value_: DashboardResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("summary")
        nullableDashboardSummaryAdapter.toJson(writer, value_.summary)
        writer.name("recent_results")
        listOfDashboardRecentResultAdapter.toJson(writer, value_.recentResults)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"DashboardResponse"})"
}
