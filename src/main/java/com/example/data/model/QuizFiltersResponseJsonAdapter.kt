/*
 * Converts QuizFiltersResponse to and from JSON objects with the keys success, levels and
 * subjects. fromJson reads keys in any order and skips unknown ones. It clears one bit of a mask
 * for each known key it finds, then picks a constructor from that mask. toJson writes all three
 * keys for any non-null value.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class QuizFiltersResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<QuizFiltersResponse>() {
  /**
   * The position of each name here is the index selectName returns, so the when branches 0, 1 and
   * 2 depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "levels", "subjects")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "success")

  /**
   * Both levels and subjects go through this one adapter because they share the type
   * List<TaxonomyTerm>.
   */
  private val listOfTaxonomyTermAdapter: JsonAdapter<List<TaxonomyTerm>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TaxonomyTerm::class.java),
      emptySet(), "levels")

  @Volatile
  private var constructorRef: Constructor<QuizFiltersResponse>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("QuizFiltersResponse").append(')') }

  override fun fromJson(reader: JsonReader): QuizFiltersResponse {
    var success: Boolean? = false
    var levels: List<TaxonomyTerm>? = null
    var subjects: List<TaxonomyTerm>? = null
    // All bits start set; bits 0, 1 and 2 are cleared when success, levels and subjects are read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // success
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          // levels
          levels = listOfTaxonomyTermAdapter.fromJson(reader) ?: throw Util.unexpectedNull("levels",
              "levels", reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          // subjects
          subjects = listOfTaxonomyTermAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "subjects", "subjects", reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal only when the low three bits are all cleared, meaning every key was present. If only
    // success is seen, the mask is 0xfffffffe, so the else branch runs and the set bits make the
    // constructor use defaults for levels and subjects.
    if (mask0 == 0xfffffff8.toInt()) {
      return QuizFiltersResponse(
        success = success!!,
        levels = levels!!,
        subjects = subjects!!
      )
    } else {
      // The constructor taking the values, the mask and a marker is looked up on first use and
      // kept in constructorRef.
      val localConstructor: Constructor<QuizFiltersResponse> = this.constructorRef ?:
          QuizFiltersResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          List::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          success,
          levels,
          subjects,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: QuizFiltersResponse?): Unit {
    // Null values are rejected here, so writing a nullable value needs the nullSafe() wrapper.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("levels")
    listOfTaxonomyTermAdapter.toJson(writer, value_.levels)
    writer.name("subjects")
    listOfTaxonomyTermAdapter.toJson(writer, value_.subjects)
    writer.endObject()
  }
}
