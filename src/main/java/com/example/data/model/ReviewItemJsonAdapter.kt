/*
 * Converts ReviewItem objects to and from JSON objects with snake_case keys through Moshi, using
 * child adapters obtained once from the Moshi instance at construction. fromJson reads keys in any
 * order into local variables and records in a bitmask which of the seven keys appeared. It then
 * calls the ReviewItem constructor directly, or, if a key was missing, a reflectively found
 * defaults constructor that is cached for later calls. toJson writes all seven keys in a fixed
 * order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ReviewItemJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ReviewItem>() {
  /**
   * Key order matters: selectName returns the index in this list, and both the when branches in
   * fromJson and the mask bit each branch clears follow it, so id is bit 0 and created_at is bit
   * 6.
   */
  private val options: Options = Options.of("id", "item_type", "item_id", "user_name", "rating",
      "review_text", "created_at")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "itemType")

  /**
   * Shared by the three keys that accept JSON null: user_name, review_text and created_at.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "userName")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java,
      emptySet(), "rating")

  /**
   * Volatile so a constructor stored by one thread is seen by the others; two threads racing on
   * the first lookup both store an equivalent constructor.
   */
  @Volatile
  private var constructorRef: Constructor<ReviewItem>? = null

  /**
   * Capacity 32 is the exact result length: 21 characters of prefix, 10 of class name and 1
   * closing parenthesis.
   */
  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("ReviewItem").append(')') }

  override fun fromJson(reader: JsonReader): ReviewItem {
    var id: Long = 0L
    var itemType: String? = null
    var itemId: Long = 0L
    var userName: String? = null
    var rating: Int = 0
    var reviewText: String? = null
    var createdAt: String? = null
    // Every bit starts set, meaning not seen; a repeated key overwrites the earlier value while
    // its bit stays cleared.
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
          // A JSON null for a non-nullable field fails here, naming both the Kotlin and the JSON
          // name, instead of reaching the constructor.
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          itemType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemType",
              "item_type", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          itemId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemId", "item_id",
              reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // An explicit null still clears the bit, so null is passed on rather than any
          // constructor default.
          userName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          rating = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rating", "rating",
              reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          reviewText = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          createdAt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // Clearing bits 0 to 6 leaves 0xffffff80, which matches only when every key was read; that is
    // also why itemType can be asserted non-null below.
    if (mask0 == 0xffffff80.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ReviewItem(
          id = id,
          itemType = itemType!!,
          itemId = itemId,
          userName = userName,
          rating = rating,
          reviewText = reviewText,
          createdAt = createdAt
      )
    }
    // Reflectively invoke the synthetic defaults constructor, which applies all defaults when the mask bit is not set
    val localConstructor: Constructor<ReviewItem> = this.constructorRef ?:
        ReviewItem::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
            String::class.java, Long::class.javaPrimitiveType, String::class.java,
            Int::class.javaPrimitiveType, String::class.java, String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // The mask tells the constructor which parameters to replace with defaults, and null fills the
    // marker slot; for example, an object lacking only created_at leaves mask 0xffffffc0.
    return localConstructor.newInstance(
        id,
        itemType,
        itemId,
        userName,
        rating,
        reviewText,
        createdAt,
        mask0,
        null
    )
  }

  /**
   * For null nullable values, the writer's serializeNulls setting decides whether the name and
   * value pair appears.
   */
  override fun toJson(writer: JsonWriter, value_: ReviewItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("item_type")
    stringAdapter.toJson(writer, value_.itemType)
    writer.name("item_id")
    longAdapter.toJson(writer, value_.itemId)
    writer.name("user_name")
    nullableStringAdapter.toJson(writer, value_.userName)
    writer.name("rating")
    intAdapter.toJson(writer, value_.rating)
    writer.name("review_text")
    nullableStringAdapter.toJson(writer, value_.reviewText)
    writer.name("created_at")
    nullableStringAdapter.toJson(writer, value_.createdAt)
    writer.endObject()
  }
}
