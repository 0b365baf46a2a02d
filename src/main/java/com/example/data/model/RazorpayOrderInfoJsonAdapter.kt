/*
 * Converts RazorpayOrderInfo to and from JSON with shared String and Long adapters. Reading tracks
 * only currency in a bitmask, because id and amount have no defaults and throw if missing. When
 * currency was present the primary constructor is used; otherwise a cached reflective
 * default-arguments constructor fills in its default. Writing emits all three keys.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RazorpayOrderInfoJsonAdapter(moshi: Moshi) : 
    JsonAdapter<RazorpayOrderInfo>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "amount", "currency"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "id")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.java, emptySet(), "amount")

    @Volatile
    private var constructorRef: Constructor<RazorpayOrderInfo>? = null

    override fun fromJson(reader: JsonReader): RazorpayOrderInfo {
        var id: String? = null
        // Boxed and nullable so that a missing required key can be detected after the loop.
        var amount: Long? = null
        var currency: String? = null

        // Only currency has a default, so only its bit is tracked
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    amount = longAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("amount", "amount", reader)
                }
                2 -> {
                    currency = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("currency", "currency", reader)
                    // Bit 2 follows currency's position in the constructor; the bits for id and
                    // amount are never cleared.
                    mask0 = mask0 and (1 shl 2).inv()
                }
                else -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -1 with bit 2 cleared is -5, meaning currency was read. currency!! cannot fail then,
        // because the bit is cleared only after a non-null assignment.
        if (mask0 == -5) {
            return RazorpayOrderInfo(
                id ?: throw Util.missingProperty("id", "id", reader), 
                amount ?: throw Util.missingProperty("amount", "amount", reader), 
                currency!!
            )
        } else {
            val localConstructorCache = constructorRef
            constructorRef = localConstructorCache ?: RazorpayOrderInfo::class.java.getDeclaredConstructor(
                String::class.java,     // id
                Long::class.java,       // amount
                String::class.java,     // currency
                Int::class.java,        // mask0
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            )
            // With bit 2 still set, the null currency is replaced by the declared default. A
            // missing id or amount still throws first, naming the property.
            return constructorRef!!.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                amount ?: throw Util.missingProperty("amount", "amount", reader),
                currency, mask0, null)
        }
    }

    /**
     * Always writes currency, even when it holds the default.
     */
    override fun toJson(writer: JsonWriter, value_: RazorpayOrderInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("amount")
        longAdapter.toJson(writer, value_.amount)
        writer.name("currency")
        stringAdapter.toJson(writer, value_.currency)
        writer.endObject()
    }

    override fun toString(): String {
        // 39 is the exact length: 21 for the prefix, 17 for RazorpayOrderInfo and 1 for the
        // parenthesis.
        return buildString(39) {
            append("GeneratedJsonAdapter(").append("RazorpayOrderInfo").append(')')
        }
    }
}
