/*
 * Reads and writes AiOverviewCacheRequest as JSON for Moshi. fromJson records in a bit mask which
 * defaulted keys appeared and requires question_id in every case. It builds the object through the
 * normal constructor, or through Kotlin's synthetic default-argument constructor when a default is
 * needed; that constructor is looked up once by reflection and cached.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class AiOverviewCacheRequestJsonAdapter(moshi: Moshi) : JsonAdapter<AiOverviewCacheRequest>() {
 private val options: JsonReader.Options = JsonReader.Options.of("question_id", "item_type", "lang", "overview_text")

 private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "questionId")

 private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "itemType")

 private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "overviewText")

 @Volatile
 private var constructorRef: Constructor<AiOverviewCacheRequest>? = null

 override fun fromJson(reader: JsonReader): AiOverviewCacheRequest {var questionId: Long? = null
 var itemType: String? = null
 var lang: String? = null
 var overviewText: String? = null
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
    // question_id clears no bit, because it has no default; if it is absent, missingProperty
    // throws when the object is built, on either path.
    questionId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("questionId", "question_id", reader)
   }
   1 -> {
    // A JSON null for item_type or lang throws instead of using the default.
    itemType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemType", "item_type", reader)
    mask0 = mask0 and 0x2.inv()
   }
   2 -> {
    lang = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lang", "lang", reader)
    mask0 = mask0 and 0x4.inv()
   }
   3 -> {
    overviewText = nullableStringAdapter.fromJson(reader)
    mask0 = mask0 and 0x8.inv()
   }
  }
 }
 reader.endObject()
 // -15 is every bit set except 0x2, 0x4 and 0x8, so the direct call happens only when item_type,
 // lang and overview_text all appeared.
 if (mask0 == -15) {
  @Suppress("UNCHECKED_CAST", "RemoveExplicitTypeArguments")
  return AiOverviewCacheRequest(
   questionId = questionId ?: throw Util.missingProperty("questionId", "question_id", reader),
   itemType = itemType as String,
   lang = lang as String,
   overviewText = overviewText
  )
 }
 // This path is reached when a default is needed: for example, {"question_id":5} leaves mask0 at
 // -1, so the constructor fills item_type with quiz_question, lang with en and overview_text with
 // null.
 val localConstructor = constructorRef ?: AiOverviewCacheRequest::class.java.getDeclaredConstructor(
  Long::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
 ).also {
  this.constructorRef = it
  it
 }
 return localConstructor.newInstance(
  questionId ?: throw Util.missingProperty("questionId", "question_id", reader), itemType, lang, overviewText, mask0,
  null
 )
 }

 override fun toJson(writer: JsonWriter, value_: AiOverviewCacheRequest?) {
  if (value_ == null) {
   throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
  }
  writer.beginObject()
  writer.name("question_id")
  longAdapter.toJson(writer, value_.questionId)
  writer.name("item_type")
  stringAdapter.toJson(writer, value_.itemType)
  writer.name("lang")
  stringAdapter.toJson(writer, value_.lang)
  writer.name("overview_text")
  nullableStringAdapter.toJson(writer, value_.overviewText)
  writer.endObject()
 }

 /**
  * 44 is the exact result length: 21 for the prefix, 22 for the class name and 1 for the closing
  * parenthesis.
  */
 override fun toString(): String = buildString(44) {
  append("GeneratedJsonAdapter(").append("AiOverviewCacheRequest").append(')')
 }
}
