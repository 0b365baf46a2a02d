/*
 * Decodes and encodes the purchases envelope, delegating each list element to whatever
 * PurchaseItem adapter Moshi resolves for the parameterized List type. Unknown keys are skipped,
 * and absent keys fall back to false and an empty list.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Generated JsonAdapter for PurchasesResponse.
 */
class PurchasesResponseJsonAdapter(moshi: Moshi) : JsonAdapter<PurchasesResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "success",
        "purchases"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "success")
    /**
     * Requesting List<PurchaseItem> makes Moshi compose its collection adapter with the element
     * adapter, so every array entry is decoded by the PurchaseItem adapter.
     */
    private val listAdapter: JsonAdapter<List<PurchaseItem>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, PurchaseItem::class.java),
        emptySet(),
        "purchases"
    )

    override fun toString(): String = "GeneratedJsonAdapter(PurchasesResponse)"

    override fun fromJson(reader: JsonReader): PurchasesResponse {
        var success: Boolean? = null
        var purchases: List<PurchaseItem>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success", "success", reader)
                1 -> purchases = listAdapter.fromJson(reader) ?: throw Util.unexpectedNull("purchases", "purchases", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                else -> {}
            }
        }
        reader.endObject()

        // These fallbacks match the data class defaults. An explicit JSON null for either key has
        // already thrown unexpectedNull, so the fallbacks apply only to missing keys.
        return PurchasesResponse(
            success = success ?: false,
            purchases = purchases ?: emptyList()
        )
    }

    override fun toJson(writer: JsonWriter, value_: PurchasesResponse?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("success"); booleanAdapter.toJson(writer, value_.success)
        writer.name("purchases"); listAdapter.toJson(writer, value_.purchases)
        writer.endObject()
    }
}
