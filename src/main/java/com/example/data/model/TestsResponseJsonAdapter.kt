/*
 * Converts between JSON and TestsResponse, reading one Boolean, four Ints and a TestItem list by
 * key and skipping unknown keys. fromJson clears one mask bit per key it reads. With all six keys
 * it calls the primary constructor. Otherwise it passes the mask to Kotlin's defaults constructor,
 * cached after the first lookup, so absent keys take the class defaults. toJson writes all six
 * keys in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TestsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TestsResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("success", "page", "per_page",
        "total", "pages", "tests")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "success")

    /**
     * One Int adapter serves page, per_page, total and pages.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "page")

    private val listOfTestItemAdapter: JsonAdapter<List<TestItem>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, TestItem::class.java), emptySet(),
        "tests")

    @Volatile
    private var constructorRef: Constructor<TestsResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"TestsResponse"})"

    override fun fromJson(reader: JsonReader): TestsResponse {
        // These starting values are only placeholders: when a key is missing, its bit stays set
        // and the defaults constructor substitutes the declared default, for example 1 for page,
        // not 0.
        var success: Boolean? = false
        var page: Int? = 0
        var perPage: Int? = 0
        var total: Int? = 0
        var pages: Int? = 0
        var tests: List<TestItem>? = null

        // Six low bits track the six keys in options order; bit 5 (0x20) is tests.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                        "success", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    page = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("page", "page",
                        reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    perPage = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("perPage",
                        "per_page", reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total",
                        reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    pages = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pages", "pages",
                        reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    // A JSON null for tests throws rather than falling back to the empty-list
                    // default.
                    tests = listOfTestItemAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("tests", "tests", reader)
                    mask0 = mask0 and 0x20.inv()
                }
            }
        }
        reader.endObject()

        // -64 is ~63, so all six keys were read and no value here is a placeholder.
        if (mask0 == -64) {
            return TestsResponse(success!!, page!!, perPage!!, total!!, pages!!, tests!!)
        }

        // The parameters are the six property types in declaration order, followed by the mask Int
        // and the marker.
        val localConstructor: Constructor<TestsResponse> = constructorRef ?:
        TestsResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            List::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
        // For {"success":true,"tests":[]}, mask0 is -1 & ~1 & ~0x20 = -34, so bits 1 to 4 stay set
        // and page, perPage, total and pages become 1, 20, 0 and 1.
        return localConstructor.newInstance(success, page, perPage, total, pages, tests, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: TestsResponse?) {
        // A null top-level value is refused here; the adapter must be wrapped with nullSafe() to
        // write null.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        // Every key is written, even when a value equals its default, so the output always has all
        // six keys.
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("page")
        intAdapter.toJson(writer, value_.page)
        writer.name("per_page")
        intAdapter.toJson(writer, value_.perPage)
        writer.name("total")
        intAdapter.toJson(writer, value_.total)
        writer.name("pages")
        intAdapter.toJson(writer, value_.pages)
        writer.name("tests")
        listOfTestItemAdapter.toJson(writer, value_.tests)
        writer.endObject()
    }
}
