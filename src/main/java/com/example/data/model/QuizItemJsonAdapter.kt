/*
 * Converts between JSON objects and QuizItem values for Moshi, mapping snake_case keys such as
 * post_type and cover_image to the model's properties. fromJson walks the object once. Each
 * recognised key is routed by its index in options to one of six value adapters, and mask0 records
 * which defaulted parameters were seen; unknown keys are skipped. After the object closes, a fully
 * populated read calls the QuizItem constructor directly. Any gap goes through a defaults
 * constructor found by reflection and cached in constructorRef after first use. toJson writes the
 * nineteen keys back in the same order that options lists them.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class QuizItemJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<QuizItem>() {
  /**
   * Key order here fixes the indices that selectName returns in fromJson, so inserting or
   * reordering a name means renumbering the matching when branches and the bit positions they
   * clear.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "post_type", "title",
      "excerpt", "permalink", "cover_image", "date", "terms", "duration", "duration_seconds",
      "total_questions", "attempted", "completed", "result_id", "result_session_id", "access",
      "is_paid", "has_access", "attempt_count")

  /**
   * Each value adapter is shared by every field of its type; longAdapter reads id, result_id and
   * result_session_id, and the trailing name is only the first property that uses it.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "postType")

  /**
   * Kept apart from stringAdapter because excerpt, permalink, cover_image and date accept JSON
   * null, whereas post_type, title and access reject it.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "excerpt")

  private val nullableQuizTermsAdapter: JsonAdapter<QuizTerms?> =
      moshi.adapter<QuizTerms?>(QuizTerms::class.java, emptySet(), "terms")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
      emptySet(), "duration")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(), "attempted")

  @Volatile
  private var constructorRef: Constructor<QuizItem>? = null

  /**
   * Capacity 30 is the exact length of GeneratedJsonAdapter(QuizItem): 21 + 8 + 1 characters.
   */
  public override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("QuizItem").append(')')
    }

  public override fun fromJson(reader: JsonReader): QuizItem? {
      // localId has no mask bit, so a missing id is caught only when the object is built after the
      // loop.
      var localId: Long? = null
      var postType: String? = null
      var title: String? = null
      var excerpt: String? = null
      var permalink: String? = null
      var coverImage: String? = null
      var date: String? = null
      var terms: QuizTerms? = null
      // Primitive-backed locals start at 0, 0L or false rather than null so that unboxing them
      // into the reflective call's primitive parameters cannot fail; while their mask bit stays
      // set the constructor ignores these values and uses its declared defaults.
      var duration: Int? = 0
      var durationSeconds: Int? = 0
      var totalQuestions: Int? = 0
      var attempted: Boolean? = false
      var completed: Boolean? = false
      var resultId: Long? = 0L
      var resultSessionId: Long? = 0L
      var access: String? = null
      var isPaid: Boolean? = false
      var hasAccess: Boolean? = false
      var attemptCount: Int? = 0
      // A set bit means the constructor parameter at that position keeps its default value
      var mask0 = -1
      // Requires the next token to be an object start; an array, literal or null here makes the
      // reader throw.
      reader.beginObject()
      while (reader.hasNext()) {
        // A key repeated in the object is read again and its later value overwrites the earlier
        // one; its mask bit is already cleared.
        when (reader.selectName(options)) {
          0 -> {
            // JSON null for a non-nullable field throws at once instead of falling back to a
            // default.
            localId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          }

          1 -> {
            postType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("postType",
                "post_type", reader)
            // Reading post_type turns mask0 from -1 (0xFFFFFFFF) into 0xFFFFFFFD.
            mask0 = mask0 and (1 shl 1).inv()
          }

          2 -> {
            title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
                reader)
            mask0 = mask0 and (1 shl 2).inv()
          }

          3 -> {
            // A JSON null still clears the bit, so an explicit null excerpt overrides whatever
            // default the constructor declares.
            excerpt = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 3).inv()
          }

          4 -> {
            permalink = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 4).inv()
          }

          5 -> {
            coverImage = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 5).inv()
          }

          6 -> {
            date = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 6).inv()
          }

          7 -> {
            // Delegates the nested object to the QuizTerms adapter resolved from moshi; a JSON
            // null leaves terms null.
            terms = nullableQuizTermsAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 7).inv()
          }

          8 -> {
            duration = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration",
                "duration", reader)
            mask0 = mask0 and (1 shl 8).inv()
          }

          9 -> {
            durationSeconds = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("durationSeconds",
                "duration_seconds", reader)
            mask0 = mask0 and (1 shl 9).inv()
          }

          10 -> {
            totalQuestions = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalQuestions",
                "total_questions", reader)
            mask0 = mask0 and (1 shl 10).inv()
          }

          11 -> {
            attempted = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("attempted",
                "attempted", reader)
            mask0 = mask0 and (1 shl 11).inv()
          }

          12 -> {
            completed = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("completed",
                "completed", reader)
            mask0 = mask0 and (1 shl 12).inv()
          }

          13 -> {
            resultId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("resultId",
                "result_id", reader)
            mask0 = mask0 and (1 shl 13).inv()
          }

          14 -> {
            resultSessionId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("resultSessionId",
                "result_session_id", reader)
            mask0 = mask0 and (1 shl 14).inv()
          }

          15 -> {
            access = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("access", "access",
                reader)
            mask0 = mask0 and (1 shl 15).inv()
          }

          16 -> {
            isPaid = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isPaid",
                "is_paid", reader)
            mask0 = mask0 and (1 shl 16).inv()
          }

          17 -> {
            hasAccess = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasAccess",
                "has_access", reader)
            mask0 = mask0 and (1 shl 17).inv()
          }

          18 -> {
            attemptCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("attemptCount",
                "attempt_count", reader)
            mask0 = mask0 and (1 shl 18).inv()
          }

          -1 -> {
            // Unrecognised keys are consumed together with their values, nested or not, so extra
            // fields in the object do not stop parsing.
            reader.skipName()
            reader.skipValue()
          }
        }
      }
      reader.endObject()
      // Bits 1 to 18 all cleared means all eighteen defaulted parameters were read; bit 0 (id) and
      // bits 19 to 31 are never cleared. Here every non-null cast below is backed by a non-null
      // read. Example: an object with only id, post_type and title leaves mask0 at 0xFFFFFFF9,
      // which fails this test and takes the reflective path.
      if (mask0 == 0xfff80001.toInt()) {
        // Every parameter with a default was read, so the constructor can be called directly
        return QuizItem(
            id = localId ?: throw Util.missingProperty("id", "id", reader),
            postType = postType as String,
            title = title as String,
            excerpt = excerpt,
            permalink = permalink,
            coverImage = coverImage,
            date = date,
            terms = terms,
            duration = duration as Int,
            durationSeconds = durationSeconds as Int,
            totalQuestions = totalQuestions as Int,
            attempted = attempted as Boolean,
            completed = completed as Boolean,
            resultId = resultId as Long,
            resultSessionId = resultSessionId as Long,
            access = access as String,
            isPaid = isPaid as Boolean,
            hasAccess = hasAccess as Boolean,
            attemptCount = attemptCount as Int,
        )
      } else {
        // Missing parameters are filled in by the synthetic defaults constructor
        val localConstructor: Constructor<QuizItem> = this.constructorRef
            ?: QuizItem::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, QuizTerms::class.java,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                Long::class.javaPrimitiveType, String::class.java, Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                // The constructor is stored only after the lookup succeeds; its signature is the
                // nineteen property types followed by an Int mask and the marker type, and any
                // mismatch with QuizItem's parameters makes getDeclaredConstructor throw
                // NoSuchMethodException.
                this.constructorRef = it }
        // mask0 fills the Int slot and null fills the marker slot; a missing id throws
        // missingProperty before reflection runs, and exceptions from inside the QuizItem
        // constructor arrive wrapped in InvocationTargetException.
        return localConstructor.newInstance(
            localId ?: throw Util.missingProperty("id", "id", reader),
            postType,
            title,
            excerpt,
            permalink,
            coverImage,
            date,
            terms,
            duration,
            durationSeconds,
            totalQuestions,
            attempted,
            completed,
            resultId,
            resultSessionId,
            access,
            isPaid,
            hasAccess,
            attemptCount,
            mask0,
            null,
        )
      }
    }

  public override fun toJson(writer: JsonWriter, value_: QuizItem?) {
      // Nullable QuizItem values in fields or lists must go through a nullSafe() wrapper, because
      // this adapter never emits a bare JSON null for the object itself.
      if (value_ == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      // Non-null values are written under every key in options order; a null excerpt, permalink,
      // cover_image, date or terms is emitted or dropped according to the writer's serializeNulls
      // setting.
      writer.beginObject()
      writer.name("id")
      longAdapter.toJson(writer, value_.id)
      writer.name("post_type")
      stringAdapter.toJson(writer, value_.postType)
      writer.name("title")
      stringAdapter.toJson(writer, value_.title)
      writer.name("excerpt")
      nullableStringAdapter.toJson(writer, value_.excerpt)
      writer.name("permalink")
      nullableStringAdapter.toJson(writer, value_.permalink)
      writer.name("cover_image")
      nullableStringAdapter.toJson(writer, value_.coverImage)
      writer.name("date")
      nullableStringAdapter.toJson(writer, value_.date)
      writer.name("terms")
      // Writing terms goes through the QuizTerms adapter, so its level and subject lists are
      // nested inside this object.
      nullableQuizTermsAdapter.toJson(writer, value_.terms)
      writer.name("duration")
      intAdapter.toJson(writer, value_.duration)
      writer.name("duration_seconds")
      intAdapter.toJson(writer, value_.durationSeconds)
      writer.name("total_questions")
      intAdapter.toJson(writer, value_.totalQuestions)
      writer.name("attempted")
      booleanAdapter.toJson(writer, value_.attempted)
      writer.name("completed")
      booleanAdapter.toJson(writer, value_.completed)
      writer.name("result_id")
      longAdapter.toJson(writer, value_.resultId)
      writer.name("result_session_id")
      longAdapter.toJson(writer, value_.resultSessionId)
      writer.name("access")
      stringAdapter.toJson(writer, value_.access)
      writer.name("is_paid")
      booleanAdapter.toJson(writer, value_.isPaid)
      writer.name("has_access")
      booleanAdapter.toJson(writer, value_.hasAccess)
      writer.name("attempt_count")
      intAdapter.toJson(writer, value_.attemptCount)
      writer.endObject()
    }
}
