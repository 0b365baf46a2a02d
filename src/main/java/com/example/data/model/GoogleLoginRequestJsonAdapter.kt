/*
 * Converts GoogleLoginRequest to and from a JSON object with the single key id_token, skipping any
 * other keys when reading.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GoogleLoginRequestJsonAdapter(moshi: Moshi) : JsonAdapter<GoogleLoginRequest>() {
    private val options = JsonReader.Options.of("id_token")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "idToken")

    override fun fromJson(reader: JsonReader): GoogleLoginRequest {
        // Nullable here so a key that never appears can be told apart from one that was read; the
        // constructor step throws missingProperty in that case.
        var idToken: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A present key with a JSON null value fails here, before the missing-key check.
                0 -> idToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("idToken", "id_token", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return GoogleLoginRequest(
            idToken = idToken ?: throw Util.missingProperty("idToken", "id_token", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: GoogleLoginRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Writes only id_token, so a round trip drops any unknown keys that fromJson skipped.
        writer.beginObject()
        writer.name("id_token")
        stringAdapter.toJson(writer, value.idToken)
        writer.endObject()
    }

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("GoogleLoginRequest").append(')')
    }
}
