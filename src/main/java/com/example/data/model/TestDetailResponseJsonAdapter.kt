/*
 * Converts TestDetailResponse to and from a JSON object with the keys success, test and message,
 * passing each value to a Moshi adapter fetched once when the adapter is built. fromJson walks the
 * object's names, skips unknown ones and records in a bitmask which of the three keys appeared.
 * When all three appeared it calls the primary constructor; otherwise it goes through a
 * reflectively found constructor that is cached in constructorRef across calls.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TestDetailResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TestDetailResponse>() {

    /**
     * The order here fixes what selectName returns: 0 for success, 1 for test, 2 for message, and
     * -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "test", "message")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "success")
    private val nullableTestItemAdapter: JsonAdapter<TestItem> = moshi.adapter(TestItem::class.java, emptySet(), "test")
    private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "message")

    @Volatile
    private var constructorRef: Constructor<TestDetailResponse>? = null

    override fun toString(): String = StringBuilder(40)
        .append("GeneratedJsonAdapter(").append("TestDetailResponse").append(')')
        .toString()

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): TestDetailResponse {
        var success: Boolean? = false
        var test: TestItem? = null
        var message: String? = null
        // mask0 starts with every bit set, and each key that is read clears its own bit: 1 for
        // success, 2 for test, 4 for message.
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
                    success = booleanAdapter.fromJson(reader)
                    if (success == null) {
                        // A null success fails the parse with an error naming the field, rather
                        // than passing null on.
                        throw Util.unexpectedNull("success", "success", reader)
                    }
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    test = nullableTestItemAdapter.fromJson(reader)
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (4.inv())
                }
            }
        }
        reader.endObject()

        // -8 is -1 with its low three bits cleared, so all three keys were seen; with only success
        // and message present, mask0 is -1 & ~1 & ~4 = -6 and the else branch runs.
        return if (mask0 == -8) {
            // All parameters were present, so the primary constructor can be called directly.
            TestDetailResponse(
                success = success!!,
                test = test,
                message = message
            )
        } else {
            // The constructor that takes the values plus mask0 and a marker is looked up once and
            // stored; bits still set in mask0 mark parameters left to their declared defaults.
            val localConstructor = constructorRef ?: TestDetailResponse::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType, // success
                TestItem::class.java,             // test
                String::class.java,               // message
                Int::class.javaPrimitiveType,     // mask0
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            
            localConstructor.newInstance(
                success,
                test,
                message,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TestDetailResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // All three names are written every time in fixed order; how a null test or message is
        // written is up to their adapters and the writer.
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        
        writer.name("test")
        nullableTestItemAdapter.toJson(writer, value_.test)

        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)

        writer.endObject()
    }
}
