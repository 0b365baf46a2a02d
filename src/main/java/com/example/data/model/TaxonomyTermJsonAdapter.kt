/*
 * Converts TaxonomyTerm objects to and from JSON objects. fromJson loops over the keys, skips
 * unknown ones, and tracks in a bit mask which of the three optional fields appeared. Missing
 * required fields throw on either construction path. When every optional key was present, the
 * constructor is called directly. Otherwise a reflectively found constructor is called once and
 * cached, and it fills the absent optional fields with their null defaults. toJson writes all six
 * names in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@OptIn(ExperimentalStdlibApi::class)
class TaxonomyTermJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TaxonomyTerm>() {
  /**
   * The indexes returned by selectName follow this order, so the numbered branches in fromJson
   * depend on it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "slug", "count",
      "term_img", "description")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "count")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "termImg")

  @Volatile
  private var constructorRef: Constructor<TaxonomyTerm>? = null

  override fun toString(): String = "GeneratedJsonAdapter(${"TaxonomyTerm"})"

  override fun fromJson(reader: JsonReader): TaxonomyTerm {
    // Only bits 0x8, 0x10 and 0x20 are ever cleared, for count, term_img and description. The bits
    // for id, name and slug stay set because those parameters have no defaults.
    var mask0 = -1
    var id: Int? = null
    var name: String? = null
    var slug: String? = null
    var count: Int? = null
    var termImg: String? = null
    var description: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A present but null id fails here with unexpectedNull. A missing id instead fails after
          // the loop with missingProperty.
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        }
        2 -> {
          slug = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("slug", "slug", reader)
        }
        3 -> {
          count = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          // An explicit "term_img": null clears the bit, so it counts as supplied rather than
          // defaulted.
          termImg = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        else -> {
          // Unknown value and unavailable name, skip them.
        }
      }
    }
    reader.endObject()
    // 0xffffffc7 is all ones minus 0x38, which means all three optional keys were seen. For
    // example, JSON with count only gives 0xfffffff7 and goes to the reflective path.
    if (mask0 == 0xffffffc7.toInt()) {
      return TaxonomyTerm(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        slug = slug ?: throw Util.missingProperty("slug", "slug", reader),
        count = count,
        termImg = termImg,
        description = description
      )
    }
    val localConstructorRef = this.constructorRef
    // The parameter types mirror the constructor, followed by the Int mask and the marker type
    // that select the defaults-filling constructor.
    val constructorToUse = localConstructorRef ?:
        TaxonomyTerm::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
        String::class.java, String::class.java, Int::class.javaObjectType, String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // The required fields are rechecked here because a missing one throws before the constructor
    // runs. The set mask bits make termImg or description, for example, become null by default.
    return constructorToUse.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        name ?: throw Util.missingProperty("name", "name", reader),
        slug ?: throw Util.missingProperty("slug", "slug", reader),
        count, termImg, description, mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: TaxonomyTerm?) {
    // Null is rejected here. Null-tolerant writing needs the adapter wrapped with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("slug")
    stringAdapter.toJson(writer, value_.slug)
    writer.name("count")
    nullableIntAdapter.toJson(writer, value_.count)
    writer.name("term_img")
    nullableStringAdapter.toJson(writer, value_.termImg)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.endObject()
  }
}
