/*
 * Converts QuizzesResponse to and from JSON through shared Boolean, Int and QuizItem-list
 * adapters. Reading records in a bitmask which of the seven keys appeared. If all seven did, the
 * primary constructor is called; otherwise a cached reflective default-arguments constructor uses
 * the mask to apply the declared defaults. Writing emits every key in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class QuizzesResponseJsonAdapter(moshi: Moshi) : 
    JsonAdapter<QuizzesResponse>() {

    /**
     * Key order here fixes the index selectName returns, and both the when branches and the mask
     * bit positions in fromJson rely on that index.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "success", "page", "per_page", "total", "pages", "has_more", "quizzes"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java, emptySet(), "success")
    /**
     * One Int adapter serves page, per_page, total and pages.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java, emptySet(), "page")
    private val itemsListAdapter: JsonAdapter<List<QuizItem>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, QuizItem::class.java), 
        emptySet(), "quizzes")

    /**
     * Concurrent first lookups may each resolve the constructor; whichever write lands last stores
     * an equivalent reference.
     */
    @Volatile
    private var constructorRef: Constructor<QuizzesResponse>? = null

    override fun fromJson(reader: JsonReader): QuizzesResponse {
        var success = false
        // Zero placeholders for absent keys never reach the object, because their mask bits stay
        // set and the constructor substitutes defaults such as page = 1.
        var page = 0
        var perPage = 0
        var total = 0
        var pages = 0
        var hasMore = false
        var quizzes: List<QuizItem>? = null

        // Each cleared bit marks a property that was present in the JSON
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws instead of falling back to the default, since
                    // only a missing key leaves the mask bit set.
                    success = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("success", "success", reader)
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    page = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("page", "page", reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    perPage = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("perPage", "per_page", reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    total = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("total", "total", reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    pages = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("pages", "pages", reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                5 -> {
                    hasMore = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("hasMore", "has_more", reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
                6 -> {
                    quizzes = itemsListAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("quizzes", "quizzes", reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }
                else -> {
                    // selectName returns -1 for unlisted keys without consuming the name, so both
                    // the name and the value are skipped and ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // All seven properties present: no defaults needed
        if (mask0 == -128) {
            // Clearing bits 0 to 6 of -1 leaves -128. The cast holds because bit 6 is cleared only
            // after quizzes gets a non-null list.
            return QuizzesResponse(
                success, page, perPage, total,
                pages, hasMore, quizzes as List<QuizItem>)
        } else {
            val localConstructorCache = constructorRef
            // The trailing Int mask and marker class match the parameter list Kotlin generates for
            // constructors with default values.
            constructorRef = localConstructorCache ?: QuizzesResponse::class.java.getDeclaredConstructor(
                Boolean::class.java,     // success
                Int::class.java,         // page
                Int::class.java,         // perPage
                Int::class.java,         // total
                Int::class.java,         // pages
                Boolean::class.java,     // hasMore
                List::class.java,        // quizzes
                Int::class.java,         // mask0
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            )
            // Set bits in mask0 tell the constructor which parameters take defaults. For example,
            // if only success and quizzes are present, bits 0 and 6 are cleared, leaving -66, so
            // page, perPage, total, pages and hasMore default.
            return constructorRef!!.newInstance(
                success, page, perPage, total, pages,
                hasMore, quizzes, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: QuizzesResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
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
        writer.name("has_more")
        booleanAdapter.toJson(writer, value_.hasMore)
        writer.name("quizzes")
        itemsListAdapter.toJson(writer, value_.quizzes)
        writer.endObject()
    }

    override fun toString(): String {
        // 37 is the exact length: 21 for the prefix, 15 for QuizzesResponse and 1 for the
        // parenthesis.
        return buildString(37) {
            append("GeneratedJsonAdapter(").append("QuizzesResponse").append(')')
        }
    }
}
