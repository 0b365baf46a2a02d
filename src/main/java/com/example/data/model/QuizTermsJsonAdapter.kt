/*
 * Reads and writes the QuizTerms JSON object for Moshi, using one list adapter for both the level
 * and subject keys. fromJson records in a two-bit mask which keys appeared and skips any others.
 * When both keys were present it calls the constructor directly. Otherwise it passes the mask to a
 * defaults constructor found by reflection and cached in constructorRef, so absent lists take
 * their defaults.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class QuizTermsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<QuizTerms>() {
  /**
   * Index 0 is level and 1 is subject, matching the when branches and mask bits below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("level", "subject")

  private val listOfTaxonomyTermAdapter: JsonAdapter<List<TaxonomyTerm>> =
      moshi.adapter<List<TaxonomyTerm>>(Types.newParameterizedType(List::class.java,
      TaxonomyTerm::class.java), emptySet(), "level")

  @Volatile
  private var constructorRef: Constructor<QuizTerms>? = null

  /**
   * Capacity 31 matches GeneratedJsonAdapter(QuizTerms): 21 + 9 + 1 characters.
   */
  public override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("QuizTerms").append(')')
    }

  public override fun fromJson(reader: JsonReader): QuizTerms? {
      var level: List<TaxonomyTerm>? = null
      var subject: List<TaxonomyTerm>? = null
      // A set bit means the constructor parameter at that position keeps its default value
      var mask0 = -1
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          0 -> {
            // A JSON null list throws instead of falling back to the empty default.
            level = listOfTaxonomyTermAdapter.fromJson(reader) ?: throw Util.unexpectedNull("level",
                "level", reader)
            mask0 = mask0 and (1 shl 0).inv()
          }

          1 -> {
            subject = listOfTaxonomyTermAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subject",
                "subject", reader)
            mask0 = mask0 and (1 shl 1).inv()
          }

          -1 -> {
            reader.skipName()
            reader.skipValue()
          }
        }
      }
      reader.endObject()
      // Both bits cleared gives 0xFFFFFFFC. Example: an object with only level leaves mask0 at
      // 0xFFFFFFFE, so the reflective path runs and subject takes its default.
      if (mask0 == 0xfffffffc.toInt()) {
        // Every parameter with a default was read, so the constructor can be called directly
        return QuizTerms(
            level = level as List<TaxonomyTerm>,
            subject = subject as List<TaxonomyTerm>,
        )
      } else {
        // Missing parameters are filled in by the synthetic defaults constructor
        val localConstructor: Constructor<QuizTerms> = this.constructorRef
            ?: QuizTerms::class.java.getDeclaredConstructor(List::class.java, List::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                // The constructor is cached only after the lookup of the (List, List, Int, marker)
                // signature succeeds.
                this.constructorRef = it }
        // Unread lists are passed as null; their set mask bits tell the constructor to ignore
        // them.
        return localConstructor.newInstance(
            level,
            subject,
            mask0,
            null,
        )
      }
    }

  public override fun toJson(writer: JsonWriter, value_: QuizTerms?) {
      if (value_ == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("level")
      listOfTaxonomyTermAdapter.toJson(writer, value_.level)
      writer.name("subject")
      listOfTaxonomyTermAdapter.toJson(writer, value_.subject)
      writer.endObject()
    }
}
