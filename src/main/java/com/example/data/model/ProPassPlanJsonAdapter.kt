/*
 * Converts ProPassPlan to and from a JSON object with keys id, name, price and benefits, using
 * Moshi adapters obtained once at construction. fromJson reads keys in any order and records in a
 * bit mask which ones appeared. When all four were seen it calls the primary constructor;
 * otherwise it uses a defaults constructor found by reflection and cached in constructorRef.
 * toJson writes all four keys in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProPassPlanJsonAdapter(moshi: Moshi) : JsonAdapter<ProPassPlan>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "price", "benefits")

    /**
     * Shared by id and name; it rejects JSON null, so either key given as null throws instead of
     * being stored.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(), "price")

    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "benefits")

    /**
     * Cached after the first partial read; volatile so every thread sees it, and a race only
     * repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ProPassPlan>? = null

    override fun toString(): String = buildString(33) { append("GeneratedJsonAdapter(").append("ProPassPlan").append(')') }

    override fun fromJson(reader: JsonReader): ProPassPlan {
        // Starts with all bits set; bits 0 to 3 are cleared as id, name, price and benefits are
        // read, so a set bit means that key was absent.
        var mask0 = -1
        var id: String? = null
        var name: String? = null
        var price: Double? = null
        var benefits: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // A JSON null price is accepted and still clears bit 2, so it counts as
                    // present and stays null.
                    price = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    benefits = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("benefits", "benefits", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    // selectName returns -1 without consuming the unknown key, so both the name
                    // and its value must be skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == 0xfffffff0.toInt()) {
            return ProPassPlan(
                id = id!!,
                name = name!!,
                price = price,
                benefits = benefits!!,
            )
        }
        // Kotlin's defaults constructor takes the mask plus a marker and applies defaults for set
        // bits; with only price missing the mask is 0xfffffff4, so bit 2 selects price's default.
        val localConstructor: Constructor<ProPassPlan> = this.constructorRef ?:
            ProPassPlan::class.java.getDeclaredConstructor(String::class.java, String::class.java, Double::class.javaObjectType, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(id, name, price, benefits, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: ProPassPlan?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("price")
        nullableDoubleAdapter.toJson(writer, value_.price)
        writer.name("benefits")
        listOfStringAdapter.toJson(writer, value_.benefits)
        writer.endObject()
    }
}
