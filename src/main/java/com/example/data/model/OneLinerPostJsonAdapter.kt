/*
 * Converts OneLinerPost objects to and from JSON with Moshi, mapping snake_case keys such as
 * post_id onto the class's properties. Reading hands each value to a per-type delegate adapter and
 * records in a bitmask which defaulted properties appeared. When every one appeared, the public
 * constructor is called directly. Otherwise a reflected default-argument constructor is cached and
 * given the mask so the class's own defaults fill the gaps.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class OneLinerPostJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<OneLinerPost>() {
  /**
   * selectName returns a matched key's position in this list, and the when branches and mask bits
   * in fromJson are numbered by those positions, so reordering or inserting a key means
   * renumbering both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "post_id", "title",
      "title_hi", "title_en", "name", "subject", "topic", "exam", "view_count", "read",
      "total_questions", "progress_percent", "questions")

  /**
   * nullableStringAdapter serves six properties and intAdapter three, so changing either delegate
   * affects all of them.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "rawPostId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "titleHi")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "viewCount")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "read")

  private val nullableListOfOneLinerQuestionAdapter: JsonAdapter<List<OneLinerQuestion>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, OneLinerQuestion::class.java),
      emptySet(), "rawQuestions")

  /**
   * Volatile so a lookup done on one thread is seen by others; two threads racing only repeat the
   * same reflective lookup.
   */
  @Volatile
  private var constructorRef: Constructor<OneLinerPost>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("OneLinerPost").append(')') }

  override fun fromJson(reader: JsonReader): OneLinerPost {
    var id: Long? = null
    var rawPostId: Long? = null
    var title: String? = null
    var titleHi: String? = null
    var titleEn: String? = null
    var name: String? = null
    var subject: String? = null
    var topic: String? = null
    var exam: String? = null
    // These starting values are only placeholders: for an absent key the mask bit stays set and
    // the default-argument constructor uses the class's default, but primitive parameter slots
    // still need a non-null value.
    var viewCount: Int? = 0
    var read: Boolean? = false
    var totalQuestions: Int? = 0
    var progressPercent: Int? = 0
    var rawQuestions: List<OneLinerQuestion>? = null
    // All bits start set, and bit n is cleared when the key at options position n is read. id has
    // no bit because it has no default and is checked separately.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null for a non-null property throws here rather than falling back to a
            // default.
            id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
            rawPostId = nullableLongAdapter.fromJson(reader)
            // Clearing bit 1 marks post_id as seen even when its value was null, so an explicit
            // null overrides the class default.
            mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
            title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
                reader)
            mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
            titleHi = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
            titleEn = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
            name = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
            subject = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
            topic = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
            exam = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
            viewCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("viewCount",
                "view_count", reader)
            mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
            read = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("read", "read",
                reader)
            mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
            totalQuestions = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalQuestions",
                "total_questions", reader)
            mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
            progressPercent = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("progressPercent",
                "progress_percent", reader)
            mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
            rawQuestions = nullableListOfOneLinerQuestionAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffdfff.toInt()
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffc001 is what remains once bits 1 through 13 are all cleared, meaning every defaulted
    // key was present. For example, JSON with only id and title clears just bit 2, leaving
    // 0xfffffffb, so the reflective path runs.
    if (mask0 == 0xffffc001.toInt()) {
      return OneLinerPost(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          rawPostId = rawPostId,
          title = title!!,
          titleHi = titleHi,
          titleEn = titleEn,
          name = name,
          subject = subject,
          topic = topic,
          exam = exam,
          viewCount = viewCount!!,
          read = read!!,
          totalQuestions = totalQuestions!!,
          progressPercent = progressPercent!!,
          rawQuestions = rawQuestions
      )
    } else {
      // The types mirror the primary constructor plus the trailing int mask and marker of Kotlin's
      // default-argument constructor; changing OneLinerPost's properties without updating this
      // list makes the lookup throw.
      val localConstructor: Constructor<OneLinerPost> = this.constructorRef ?:
          OneLinerPost::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
          Long::class.javaObjectType, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      // Every argument whose mask bit is still set is replaced by its default inside the
      // constructor; the final null fills the marker slot.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          rawPostId,
          title,
          titleHi,
          titleEn,
          name,
          subject,
          topic,
          exam,
          viewCount,
          read,
          totalQuestions,
          progressPercent,
          rawQuestions,
          mask0,
          null
      )
    }
  }

  /**
   * Callers that may pass null must wrap this adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: OneLinerPost?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("post_id")
    nullableLongAdapter.toJson(writer, value_.rawPostId)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("title_hi")
    nullableStringAdapter.toJson(writer, value_.titleHi)
    writer.name("title_en")
    nullableStringAdapter.toJson(writer, value_.titleEn)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("subject")
    nullableStringAdapter.toJson(writer, value_.subject)
    writer.name("topic")
    nullableStringAdapter.toJson(writer, value_.topic)
    writer.name("exam")
    nullableStringAdapter.toJson(writer, value_.exam)
    writer.name("view_count")
    intAdapter.toJson(writer, value_.viewCount)
    writer.name("read")
    booleanAdapter.toJson(writer, value_.read)
    writer.name("total_questions")
    intAdapter.toJson(writer, value_.totalQuestions)
    writer.name("progress_percent")
    intAdapter.toJson(writer, value_.progressPercent)
    writer.name("questions")
    nullableListOfOneLinerQuestionAdapter.toJson(writer, value_.rawQuestions)
    writer.endObject()
  }
}
