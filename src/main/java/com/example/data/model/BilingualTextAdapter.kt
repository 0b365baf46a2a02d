/*
 * Reads a BilingualText from either a bare string or an object with en and hi keys, and writes it
 * back as the shorter of those two shapes.
 */
package com.example.data.model

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class BilingualTextAdapter : JsonAdapter<BilingualText>() {
    @FromJson
    override fun fromJson(reader: JsonReader): BilingualText? {
        return when (reader.peek()) {
            JsonReader.Token.NULL -> reader.nextNull()
            JsonReader.Token.STRING -> BilingualText(en = reader.nextString())
            JsonReader.Token.BEGIN_OBJECT -> {
                var en = ""
                var hi: String? = null
                reader.beginObject()
                while (reader.hasNext()) {
                    // A non-string value gives an empty en or a null hi, unknown keys are skipped,
                    // and a repeated key keeps the last value.
                    when (reader.nextName()) {
                        "en" -> en = if (reader.peek() == JsonReader.Token.STRING) reader.nextString() else {
                            reader.skipValue()
                            ""
                        }
                        "hi" -> hi = if (reader.peek() == JsonReader.Token.STRING) reader.nextString() else {
                            reader.skipValue()
                            null
                        }
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                BilingualText(en = en, hi = hi)
            }
            else -> {
                // Skipping consumes a number, boolean or array so the reader stays in position for
                // whatever follows, and the result is null.
                reader.skipValue()
                null
            }
        }
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: BilingualText?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        // A null or blank hi collapses to a plain string, so en "A" with hi "" is written as "A"
        // and reads back with hi null.
        if (value.hi.isNullOrBlank()) {
            writer.value(value.en)
            return
        }

        writer.beginObject()
        writer.name("en").value(value.en)
        writer.name("hi").value(value.hi)
        writer.endObject()
    }
}
