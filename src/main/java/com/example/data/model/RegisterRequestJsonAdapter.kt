/*
 * Converts RegisterRequest to and from JSON with a single string adapter shared by its three
 * fields. fromJson accepts keys in any order, skips unknown keys and requires all three keys to be
 * present and non-null. toJson writes them in name, email, dob order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RegisterRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RegisterRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name", "email", "dob")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "name")

    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("RegisterRequest").append(')') }

    /**
     * Fields start null so that, after the loop, a null means the key never appeared.
     */
    override fun fromJson(reader: JsonReader): RegisterRequest {
        var name: String? = null
        var email: String? = null
        var dob: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null throws unexpectedNull here, which differs from the
                // missingProperty error raised below for an absent key; a repeated key keeps its
                // last value.
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                1 -> email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email",
                        "email", reader)
                2 -> dob = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dob", "dob",
                        reader)
            }
        }
        reader.endObject()
        // Example: {"name":"a","email":"b"} reaches this point with dob still null, so it throws
        // missingProperty for dob.
        return RegisterRequest(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            email = email ?: throw Util.missingProperty("email", "email", reader),
            dob = dob ?: throw Util.missingProperty("dob", "dob", reader)
        )
    }

    /**
     * Throws on a null value instead of writing JSON null.
     */
    override fun toJson(writer: JsonWriter, `value`: RegisterRequest?) {
        if (`value` == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, `value`.name)
        writer.name("email")
        stringAdapter.toJson(writer, `value`.email)
        writer.name("dob")
        stringAdapter.toJson(writer, `value`.dob)
        writer.endObject()
    }
}
