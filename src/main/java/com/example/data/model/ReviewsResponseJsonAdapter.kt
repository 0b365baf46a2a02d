/*
 * Converts ReviewsResponse objects to and from JSON through Moshi, delegating each value to an
 * adapter resolved once at construction, including a list adapter for the nested review items.
 * fromJson collects the five keys in any order, clearing one mask bit per key seen. It then calls
 * the constructor directly when all five keys appeared, or otherwise the cached reflective
 * defaults constructor. toJson writes every property in fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ReviewsResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ReviewsResponse>() {
  /**
   * List order sets both the selectName index and the mask bit, so success is bit 0 and message is
   * bit 4.
   */
  private val options: Options = Options.of("success", "average_rating", "review_count", "reviews",
      "message")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "success")

  private val doubleAdapter: JsonAdapter<Double> =
      moshi.adapter<Double>(Double::class.java, emptySet(), "averageRating")

  private val intAdapter: JsonAdapter<Int> =
      moshi.adapter<Int>(Int::class.java, emptySet(), "reviewCount")

  /**
   * Built from a parameterized List type, so Moshi resolves the ReviewItem element adapter and
   * applies it to each array entry.
   */
  private val listOfReviewItemAdapter: JsonAdapter<List<ReviewItem>> =
      moshi.adapter<List<ReviewItem>>(Types.newParameterizedType(List::class.java, ReviewItem::class.java),
      emptySet(), "reviews")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "message")

  @Volatile
  private var constructorRef: Constructor<ReviewsResponse>? = null

  /**
   * Capacity 37 matches the result: 21 prefix characters, 15 for the class name and 1 closing
   * parenthesis.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ReviewsResponse").append(')') }

  override fun fromJson(reader: JsonReader): ReviewsResponse {
    // The false here never reaches a built object when the key is absent, because the bit stays
    // set and the defaults constructor substitutes true.
    var success: Boolean = false
    var averageRating: Double = 0.0
    var reviewCount: Int = 0
    var reviews: List<ReviewItem>? = null
    var message: String? = null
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
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success", "success",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          averageRating = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("averageRating",
              "average_rating", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          reviewCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reviewCount",
              "review_count", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // An explicit JSON null for reviews throws instead of falling back to the empty list
          // default.
          reviews = listOfReviewItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reviews",
              "reviews", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // Clearing the five low bits leaves 0xffffffe0; only then is reviews guaranteed assigned,
    // which makes the assertion below hold.
    if (mask0 == 0xffffffe0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ReviewsResponse(
          success = success,
          averageRating = averageRating,
          reviewCount = reviewCount,
          reviews = reviews!!,
          message = message
      )
    }
    // Reflectively invoke the synthetic defaults constructor, which applies all defaults when the mask bit is not set
    val localConstructor: Constructor<ReviewsResponse> = this.constructorRef ?:
        ReviewsResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
            Double::class.javaPrimitiveType, Int::class.javaPrimitiveType, List::class.java,
            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // Example: with only "reviews" present, the low bits are 0x1F − 0x08 = 0x17, which gives
    // success = true, averageRating = 0.0, reviewCount = 0 and message = null.
    return localConstructor.newInstance(
        success,
        averageRating,
        reviewCount,
        reviews,
        message,
        mask0,
        null
    )
  }

  /**
   * The nested list is written through the same ReviewItem element adapter used for reading.
   */
  override fun toJson(writer: JsonWriter, value_: ReviewsResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("average_rating")
    doubleAdapter.toJson(writer, value_.averageRating)
    writer.name("review_count")
    intAdapter.toJson(writer, value_.reviewCount)
    writer.name("reviews")
    listOfReviewItemAdapter.toJson(writer, value_.reviews)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
