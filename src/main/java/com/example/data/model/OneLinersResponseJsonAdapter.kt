/*
 * Converts OneLinersResponse to and from JSON with Moshi, matching twelve keys by their position
 * in a fixed options table. fromJson records in a bit mask which keys appeared. If all twelve did,
 * it calls the primary constructor directly. Otherwise it passes the mask to the Kotlin defaults
 * constructor found by reflection, so absent keys take the class defaults. toJson writes every
 * stored field back, including the three raw list fields.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * ```kotlin
 * val generatedJsonAdapter = OneLinersResponseJsonAdapter(moshi)
 * ```
 */
public class OneLinersResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<OneLinersResponse>() {
  /**
   * Key order fixes the index selectName returns, so index i must match case i in fromJson and bit
   * i of the mask.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "page", "per_page",
      "total", "pages", "has_more", "posts", "one_liners", "items", "total_questions",
      "progress_percent", "read_count")

  /**
   * The name argument only labels errors; this adapter serves both success and has_more, and the
   * Int adapter below serves all six counters.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "page")

  /**
   * The list adapter may return null, so the three list fields accept an explicit JSON null
   * without throwing.
   */
  private val nullableListOfOneLinerItemAdapter: JsonAdapter<List<OneLinerItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, OneLinerItem::class.java),
      emptySet(), "rawPosts")

  /**
   * Holds the reflective constructor lookup after the first fromJson that needs it; Volatile makes
   * the stored reference visible to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<OneLinersResponse>? = null

  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("OneLinersResponse").append(')') }

  public override fun fromJson(reader: JsonReader): OneLinersResponse {
    // These starting values are placeholders: for any key not read, its mask bit stays set and the
    // defaults constructor substitutes the class default, so page ends up 1, not 0.
    var success: Boolean? = false
    var page: Int? = 0
    var perPage: Int? = 0
    var total: Int? = 0
    var pages: Int? = 0
    var hasMore: Boolean? = false
    var rawPosts: List<OneLinerItem>? = null
    var rawOneLiners: List<OneLinerItem>? = null
    var rawItems: List<OneLinerItem>? = null
    var totalQuestions: Int? = 0
    var progressPercent: Int? = 0
    var readCount: Int? = 0

    // All bits start set; reading key i clears bit i, so a set bit means that parameter takes its
    // default.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown keys are skipped, name and value together, so extra fields in the JSON do not fail
      // the parse.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          success = booleanAdapter.fromJson(reader)
          // A JSON null for a non-list field throws rather than falling back to the default,
          // because the field's type is non-null.
          if (success == null) {
            throw Util.unexpectedNull("success", "success", reader)
          }
          // Example: this clears only bit 0, so after success alone mask0 is 0xfffffffe; after
          // page as well it is 0xfffffffc.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          page = intAdapter.fromJson(reader)
          if (page == null) {
            throw Util.unexpectedNull("page", "page", reader)
          }
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          perPage = intAdapter.fromJson(reader)
          if (perPage == null) {
            throw Util.unexpectedNull("perPage", "per_page", reader)
          }
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          total = intAdapter.fromJson(reader)
          if (total == null) {
            throw Util.unexpectedNull("total", "total", reader)
          }
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          pages = intAdapter.fromJson(reader)
          if (pages == null) {
            throw Util.unexpectedNull("pages", "pages", reader)
          }
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          hasMore = booleanAdapter.fromJson(reader)
          if (hasMore == null) {
            throw Util.unexpectedNull("hasMore", "has_more", reader)
          }
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          // There is no null check here: an explicit null is stored and the bit is still cleared,
          // so the field becomes null, the same as its default.
          rawPosts = nullableListOfOneLinerItemAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          rawOneLiners = nullableListOfOneLinerItemAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          rawItems = nullableListOfOneLinerItemAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          totalQuestions = intAdapter.fromJson(reader)
          if (totalQuestions == null) {
            throw Util.unexpectedNull("totalQuestions", "total_questions", reader)
          }
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          progressPercent = intAdapter.fromJson(reader)
          if (progressPercent == null) {
            throw Util.unexpectedNull("progressPercent", "progress_percent", reader)
          }
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          readCount = intAdapter.fromJson(reader)
          if (readCount == null) {
            throw Util.unexpectedNull("readCount", "read_count", reader)
          }
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // Twelve cleared bits leave 0xfffff000, meaning every key was present, so the non-null
    // assertions below cannot fail.
    if (mask0 == 0xfffff000.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return OneLinersResponse(
          success = success!!,
          page = page!!,
          perPage = perPage!!,
          total = total!!,
          pages = pages!!,
          hasMore = hasMore!!,
          rawPosts = rawPosts,
          rawOneLiners = rawOneLiners,
          rawItems = rawItems,
          totalQuestions = totalQuestions!!,
          progressPercent = progressPercent!!,
          readCount = readCount!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor, then the constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?: OneLinersResponse::class.java.getDeclaredConstructor(
          Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, List::class.java, List::class.java, List::class.java,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // The parameter list mirrors the defaults constructor: twelve fields, then an Int for
          // the mask, then the marker type. Any change to the data class fields must change this
          // list too.
          this.constructorRef = it
        }
      // mask0 fills the mask slot and null fills the marker slot.
      return localConstructor.newInstance(
          success,
          page,
          perPage,
          total,
          pages,
          hasMore,
          rawPosts,
          rawOneLiners,
          rawItems,
          totalQuestions,
          progressPercent,
          readCount,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: OneLinersResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes stored fields only; the derived oneLiners, items and posts lists are not emitted.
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
    writer.name("posts")
    nullableListOfOneLinerItemAdapter.toJson(writer, value_.rawPosts)
    writer.name("one_liners")
    nullableListOfOneLinerItemAdapter.toJson(writer, value_.rawOneLiners)
    writer.name("items")
    nullableListOfOneLinerItemAdapter.toJson(writer, value_.rawItems)
    writer.name("total_questions")
    intAdapter.toJson(writer, value_.totalQuestions)
    writer.name("progress_percent")
    intAdapter.toJson(writer, value_.progressPercent)
    writer.name("read_count")
    intAdapter.toJson(writer, value_.readCount)
    writer.endObject()
  }
}
