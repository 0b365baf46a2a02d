/*
 * Reads and writes a review-submission result as a JSON object whose keys are success, message,
 * average_rating and review_count. fromJson records each key it meets by clearing one bit of a
 * mask. When all four keys are present, it calls the constructor directly. Otherwise it calls a
 * constructor looked up by reflection, cached in constructorRef, and passes it the mask so that
 * omitted fields take their Kotlin defaults. toJson always writes the four names in a fixed order
 * through the same per-type adapters.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@OptIn(ExperimentalStdlibApi::class)
class SubmitReviewResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SubmitReviewResponse>() {
  /**
   * selectName returns the position of a name in this list, so the order here must match the
   * numbered branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "message",
      "average_rating", "review_count")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "averageRating")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "reviewCount")

  /**
   * Filled on first use. Concurrent first calls may each look up the constructor, but they store
   * the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<SubmitReviewResponse>? = null

  override fun toString(): String = "GeneratedJsonAdapter(${"SubmitReviewResponse"})"

  override fun fromJson(reader: JsonReader): SubmitReviewResponse {
    // Starts with every bit set. Bits 0x1, 0x2, 0x4 and 0x8 are cleared when success, message,
    // average_rating and review_count are seen.
    var mask0 = -1
    var success: Boolean? = false
    var message: String? = null
    var averageRating: Double? = null
    var reviewCount: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null for success fails here, rather than falling back to a default.
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
          mask0 = mask0 and 0x0000001.inv()
        }
        1 -> {
          message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
              "message", reader)
          mask0 = mask0 and 0x0000002.inv()
        }
        2 -> {
          // An explicit null still clears the bit, so it replaces any default rather than counting
          // as absent.
          averageRating = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0x0000004.inv()
        }
        3 -> {
          reviewCount = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x0000008.inv()
        }
        else -> {
          // Unknown value and unavailable name, skip them.
        }
      }
    }
    reader.endObject()
    // 0xfffffff0 means all four low bits were cleared. For example, JSON without review_count
    // leaves mask0 at 0xfffffff8 and takes the reflective path instead.
    if (mask0 == 0xfffffff0.toInt()) {
      return SubmitReviewResponse(
        success = success!!,
        message = message as String,
        averageRating = averageRating,
        reviewCount = reviewCount
      )
    }
    val localConstructorRef = this.constructorRef
    // The parameter list is the four properties, then the Int mask, then the marker type that
    // selects Kotlin's defaults-filling constructor.
    val constructorToUse = localConstructorRef ?:
        SubmitReviewResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
        String::class.java, Double::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Each mask bit that is still set makes the constructor replace that argument with its
    // declared default. The trailing null fills the marker slot.
    return constructorToUse.newInstance(success, message, averageRating, reviewCount, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value_: SubmitReviewResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("average_rating")
    // A null averageRating or reviewCount is handed to the nullable adapter, so whether the name
    // appears in the output depends on the writer's null settings.
    nullableDoubleAdapter.toJson(writer, value_.averageRating)
    writer.name("review_count")
    nullableIntAdapter.toJson(writer, value_.reviewCount)
    writer.endObject()
  }
}
