/*
 * Converts purchase JSON objects to PurchaseItem and back using Moshi's streaming reader and
 * writer. Keys are matched against a prebuilt options table, and the position of each match drives
 * a when dispatch. Each value is decoded by one of four delegate adapters, all obtained from the
 * Moshi instance at construction. Decoding records in a bitmask which defaulted fields appeared,
 * then calls either the plain constructor or the reflective defaults constructor, which is looked
 * up once and cached. Encoding writes every property under its JSON name in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Generated JsonAdapter for PurchaseItem. The `amount` field is read as a raw value, so it may be
 * serialized as either a JSON string (e.g. "10.3") or a JSON number (e.g. 10.3).
 */
class PurchaseItemJsonAdapter(moshi: Moshi) : JsonAdapter<PurchaseItem>() {

    /**
     * The order matters because selectName returns the index of the matched name, and the when
     * branches in fromJson hard-code those indices; inserting or reordering a name shifts every
     * branch after it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "item_type",
        "item_id",
        "item_title",
        "order_id",
        "payment_id",
        "amount",
        "status",
        "created_at"
    )

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "itemType")
    /**
     * payment_id is the only string field that accepts an explicit JSON null; the other string
     * fields use stringAdapter and throw unexpectedNull on null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "paymentId")
    // Use an Object adapter for the raw amount: Moshi will deserialize number -> Double and string -> String
    private val objectAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(), "rawAmount")

    /**
     * The reflective lookup runs on the first decode that is missing a defaulted field. Volatile
     * makes the cached value visible across threads, and concurrent first calls at worst repeat
     * the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<PurchaseItem>? = null

    override fun toString(): String = "GeneratedJsonAdapter(PurchaseItem)"

    override fun fromJson(reader: JsonReader): PurchaseItem {
        // Each local starts null, so afterwards null means the key never appeared: required fields
        // turn that into missingProperty, while defaulted fields are handled through the mask.
        var id: Long? = null
        var itemType: String? = null
        var itemId: Long? = null
        var itemTitle: String? = null
        var orderId: String? = null
        var paymentId: String? = null
        var rawAmount: Any? = null
        var status: String? = null
        var createdAt: String? = null
        // A bit is cleared for each parameter with a default value that was present in the JSON
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> itemType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemType", "item_type", reader)
                2 -> itemId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemId", "item_id", reader)
                3 -> {
                    itemTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemTitle", "item_title", reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> orderId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orderId", "order_id", reader)
                5 -> {
                    // An explicit null is kept and still clears bit 5, so a present null is passed
                    // through, whereas an absent key leaves the bit set and the constructor
                    // default is used.
                    paymentId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
                6 -> {
                    rawAmount = objectAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }
                7 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status", reader)
                8 -> {
                    createdAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt", "created_at", reader)
                    mask0 = mask0 and (1 shl 8).inv()
                }
                -1 -> {
                    // selectName returned -1 without consuming the name, so both the name and its
                    // value must be skipped to leave the reader at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                else -> {
                    // ignore unknown choices
                }
            }
        }
        reader.endObject()

        // Every parameter with a default value was present, so the primary constructor can be used
        if (mask0 == -361) {
            // Worked value: starting from -1, clearing bits 3, 5, 6 and 8 removes 8+32+64+256 =
            // 360, giving -361. Reaching this branch therefore means itemTitle and createdAt were
            // read non-null, which is why the as String casts hold.
            return PurchaseItem(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                itemType = itemType ?: throw Util.missingProperty("itemType", "item_type", reader),
                itemId = itemId ?: throw Util.missingProperty("itemId", "item_id", reader),
                itemTitle = itemTitle as String,
                orderId = orderId ?: throw Util.missingProperty("orderId", "order_id", reader),
                paymentId = paymentId,
                rawAmount = rawAmount,
                status = status ?: throw Util.missingProperty("status", "status", reader),
                createdAt = createdAt as String
            )
        }

        // Otherwise go through the synthetic defaults constructor so missing values get their defaults
        val localConstructor: Constructor<PurchaseItem> = constructorRef
            ?: PurchaseItem::class.java.getDeclaredConstructor(
                Long::class.javaPrimitiveType,
                String::class.java,
                Long::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                Any::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        // The Int mask tells the defaults constructor which arguments to replace with defaults,
        // and the trailing null fills the marker parameter. For example, JSON lacking only amount
        // leaves bit 6 set, so rawAmount gets its default despite the null passed.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            itemType ?: throw Util.missingProperty("itemType", "item_type", reader),
            itemId ?: throw Util.missingProperty("itemId", "item_id", reader),
            itemTitle,
            orderId ?: throw Util.missingProperty("orderId", "order_id", reader),
            paymentId,
            rawAmount,
            status ?: throw Util.missingProperty("status", "status", reader),
            createdAt,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: PurchaseItem?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // Because amount goes through objectAdapter, a String is written as a JSON string and a
        // Double as a JSON number, preserving the form it was read in.
        writer.name("id"); longAdapter.toJson(writer, value_.id)
        writer.name("item_type"); stringAdapter.toJson(writer, value_.itemType)
        writer.name("item_id"); longAdapter.toJson(writer, value_.itemId)
        writer.name("item_title"); stringAdapter.toJson(writer, value_.itemTitle)
        writer.name("order_id"); stringAdapter.toJson(writer, value_.orderId)
        writer.name("payment_id"); nullableStringAdapter.toJson(writer, value_.paymentId)
        writer.name("amount"); objectAdapter.toJson(writer, value_.rawAmount)
        writer.name("status"); stringAdapter.toJson(writer, value_.status)
        writer.name("created_at"); stringAdapter.toJson(writer, value_.createdAt)
        writer.endObject()
    }
}
