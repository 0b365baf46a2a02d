/*
 * Converts OneLinerQuestion to and from a JSON object with snake_case keys, using one delegate
 * adapter per value type taken from the supplied Moshi instance. fromJson reads keys in any order
 * and records in a bitmask which properties with defaults were present. If every one of them was
 * seen it calls the primary constructor; otherwise it calls Kotlin's default-argument constructor,
 * found once by reflection and cached in constructorRef, so absent keys get the model's defaults.
 * toJson writes all 22 properties back under the same keys in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OneLinerQuestionJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<OneLinerQuestion>() {
  /**
   * Key order carries meaning: selectName returns the position in this list, the when branches in
   * fromJson match on that position, and index i clears bit i of mask0. Adding or reordering keys
   * means changing all three together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "question_id",
      "post_id", "qno", "question", "title", "title_hi", "title_en", "question_hi",
      "question_en", "answer", "answer_hi", "answer_en", "explanation", "explanation_hi",
      "explanation_en", "subject", "topic", "read", "is_mastered", "is_bookmarked",
      "view_count")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  /**
   * Shared by question_id and post_id; the boxed Long type lets a JSON null be stored as null.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "rawQuestionId")

  /**
   * Serves both qno and view_count, which are non-null Ints; fromJson rejects a JSON null for
   * either.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "qno")

  private val nullableBilingualTextAdapter: JsonAdapter<BilingualText?> =
      moshi.adapter(BilingualText::class.java, emptySet(), "rawQuestion")

  /**
   * One instance decodes all ten nullable strings: the title, question, answer and explanation
   * language variants plus subject and topic.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "titleHi")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "read")

  @Volatile
  private var constructorRef: Constructor<OneLinerQuestion>? = null

  /**
   * Capacity 38 is the exact length of the result: 21 characters for the prefix, 16 for
   * OneLinerQuestion and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("OneLinerQuestion").append(')')
    }

  override fun fromJson(reader: JsonReader): OneLinerQuestion {
    var id: Long? = null
    var rawQuestionId: Long? = null
    var postId: Long? = null
    // These starting values never reach the model as defaults. On the primary path every key was
    // read and overwrote them. On the default-argument path, a still-set bit makes Kotlin ignore
    // the passed value and use the declared default instead.
    var qno: Int? = 0
    var rawQuestion: BilingualText? = null
    var rawTitle: BilingualText? = null
    var titleHi: String? = null
    var titleEn: String? = null
    var questionHi: String? = null
    var questionEn: String? = null
    var rawAnswer: BilingualText? = null
    var answerHi: String? = null
    var answerEn: String? = null
    var rawExplanation: BilingualText? = null
    var explanationHi: String? = null
    var explanationEn: String? = null
    var subject: String? = null
    var topic: String? = null
    var read: Boolean? = false
    var isMastered: Boolean? = false
    var isBookmarked: Boolean? = false
    var viewCount: Int? = 0
    // All 32 bits start set, and bit i is cleared once key i has been read, so a set bit means the
    // key was absent and the default applies. Bit 0 belongs to id, which is required and is never
    // cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key is simply read again and the later value wins; its bit is already clear.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // A missing id is reported only after the whole object has been consumed, when the model
        // is built.
        0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> {
          rawQuestionId = nullableLongAdapter.fromJson(reader)
          // A JSON null still clears the bit, so an explicit null replaces whatever default the
          // model declares.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          postId = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // Non-null properties throw on a JSON null instead of falling back to their default.
          qno = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("qno", "qno", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          rawQuestion = nullableBilingualTextAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          rawTitle = nullableBilingualTextAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          titleHi = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          titleEn = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          questionHi = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          questionEn = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          rawAnswer = nullableBilingualTextAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          answerHi = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          answerEn = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          rawExplanation = nullableBilingualTextAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          explanationHi = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          explanationEn = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          subject = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          topic = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          read = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("read", "read",
              reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        19 -> {
          isMastered = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isMastered",
              "is_mastered", reader)
          mask0 = mask0 and 0xfff7ffff.toInt()
        }
        20 -> {
          isBookmarked = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isBookmarked",
              "is_bookmarked", reader)
          mask0 = mask0 and 0xffefffff.toInt()
        }
        21 -> {
          viewCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("viewCount",
              "view_count", reader)
          mask0 = mask0 and 0xffdfffff.toInt()
        }
        else -> Unit // Unknown name, already skipped.
      }
    }
    reader.endObject()
    // 0xffc00001 is the mask with bits 1 through 21 cleared, meaning every defaultable key was
    // present; bit 0 and the ten unused high bits stay set. Example: a body containing only id and
    // qno ends with 0xfffffff7, so the else branch runs and the other twenty properties take their
    // defaults.
    if (mask0 == 0xffc00001.toInt()) {
      return OneLinerQuestion(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        rawQuestionId = rawQuestionId,
        postId = postId,
        qno = qno!!,
        rawQuestion = rawQuestion,
        rawTitle = rawTitle,
        titleHi = titleHi,
        titleEn = titleEn,
        questionHi = questionHi,
        questionEn = questionEn,
        rawAnswer = rawAnswer,
        answerHi = answerHi,
        answerEn = answerEn,
        rawExplanation = rawExplanation,
        explanationHi = explanationHi,
        explanationEn = explanationEn,
        subject = subject,
        topic = topic,
        read = read!!,
        isMastered = isMastered!!,
        isBookmarked = isBookmarked!!,
        viewCount = viewCount!!
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      var localConstructor: Constructor<OneLinerQuestion>? = this.constructorRef
      if (localConstructor == null) {
        // Kotlin's default-argument constructor takes the 22 properties in declaration order, then
        // the Int mask, then a DefaultConstructorMarker. This type list must match the model's
        // parameters exactly, or getDeclaredConstructor throws NoSuchMethodException.
        localConstructor = OneLinerQuestion::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
            Long::class.javaObjectType, Long::class.javaObjectType, Int::class.javaPrimitiveType,
            BilingualText::class.java, BilingualText::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, BilingualText::class.java,
            String::class.java, String::class.java, BilingualText::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      // Reflection unboxes the boxed locals into the primitive slots. The trailing null fills the
      // marker parameter, and a missing id still throws missingProperty before anything is
      // constructed.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          rawQuestionId,
          postId,
          qno,
          rawQuestion,
          rawTitle,
          titleHi,
          titleEn,
          questionHi,
          questionEn,
          rawAnswer,
          answerHi,
          answerEn,
          rawExplanation,
          explanationHi,
          explanationEn,
          subject,
          topic,
          read,
          isMastered,
          isBookmarked,
          viewCount,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: OneLinerQuestion?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes the same 22 keys as options, in the same order. Nullable properties go through the
    // nullable adapters, so how a null is emitted depends on the writer's settings.
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value.id)
    writer.name("question_id")
    nullableLongAdapter.toJson(writer, value.rawQuestionId)
    writer.name("post_id")
    nullableLongAdapter.toJson(writer, value.postId)
    writer.name("qno")
    intAdapter.toJson(writer, value.qno)
    writer.name("question")
    nullableBilingualTextAdapter.toJson(writer, value.rawQuestion)
    writer.name("title")
    nullableBilingualTextAdapter.toJson(writer, value.rawTitle)
    writer.name("title_hi")
    nullableStringAdapter.toJson(writer, value.titleHi)
    writer.name("title_en")
    nullableStringAdapter.toJson(writer, value.titleEn)
    writer.name("question_hi")
    nullableStringAdapter.toJson(writer, value.questionHi)
    writer.name("question_en")
    nullableStringAdapter.toJson(writer, value.questionEn)
    writer.name("answer")
    nullableBilingualTextAdapter.toJson(writer, value.rawAnswer)
    writer.name("answer_hi")
    nullableStringAdapter.toJson(writer, value.answerHi)
    writer.name("answer_en")
    nullableStringAdapter.toJson(writer, value.answerEn)
    writer.name("explanation")
    nullableBilingualTextAdapter.toJson(writer, value.rawExplanation)
    writer.name("explanation_hi")
    nullableStringAdapter.toJson(writer, value.explanationHi)
    writer.name("explanation_en")
    nullableStringAdapter.toJson(writer, value.explanationEn)
    writer.name("subject")
    nullableStringAdapter.toJson(writer, value.subject)
    writer.name("topic")
    nullableStringAdapter.toJson(writer, value.topic)
    writer.name("read")
    booleanAdapter.toJson(writer, value.read)
    writer.name("is_mastered")
    booleanAdapter.toJson(writer, value.isMastered)
    writer.name("is_bookmarked")
    booleanAdapter.toJson(writer, value.isBookmarked)
    writer.name("view_count")
    intAdapter.toJson(writer, value.viewCount)
    writer.endObject()
  }
}
