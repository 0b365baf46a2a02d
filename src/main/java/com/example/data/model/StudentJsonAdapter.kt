/*
 * Converts Student objects to and from JSON objects. fromJson matches each key against the options
 * table by index and reads its value through one of five delegate adapters. It clears one bit of
 * mask0 for each key it sees and skips unknown keys. When all 18 keys were seen it calls the
 * constructor directly; otherwise it passes the bitmask to Student's defaults constructor, which
 * is found by reflection once and cached in constructorRef. toJson writes the same 18 keys in the
 * same order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class StudentJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Student>() {
  /**
   * Key order here fixes the index that selectName returns, and so the branch and mask bit in
   * fromJson: key i clears bit i, so "created_at" at index 17 clears bit 17. "dob" and
   * "date_of_birth" are separate keys that fill separate fields, as are the pref_* and
   * *_preferences pairs.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "student_id", "name",
      "roll_no", "email", "phone", "dob", "date_of_birth", "gender", "membership",
      "profile_image", "pref_exam", "pref_subject", "pref_level", "exam_preferences",
      "subject_preferences", "level_preferences", "created_at")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "rollNo")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "rawPrefExam")

  /**
   * pref_level has no fixed shape, so Moshi's Object adapter reads it and yields strings,
   * booleans, lists, maps or, for any number, a Double.
   */
  private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
      "rawPrefLevel")

  /**
   * Cached defaults constructor, filled on the first read that misses a key and reused after that;
   * Volatile makes the stored reference visible to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<Student>? = null

  /**
   * Capacity 29 is exactly the length of the result: 21 characters of prefix, 7 for the class name
   * and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Student").append(')')
  }

  public override fun fromJson(reader: JsonReader): Student {
    var id: Long? = null
    var studentId: Long? = null
    var name: String? = null
    var rollNo: String? = null
    var email: String? = null
    var phone: String? = null
    var dob: String? = null
    var dateOfBirth: String? = null
    var gender: String? = null
    var membership: String? = null
    var profileImage: String? = null
    var rawPrefExam: List<String>? = null
    var rawPrefSubject: List<String>? = null
    var rawPrefLevel: Any? = null
    var rawExamPreferences: List<String>? = null
    var rawSubjectPreferences: List<String>? = null
    var rawLevelPreferences: String? = null
    var createdAt: String? = null
    // Starts with all 32 bits set, and each key read clears its own bit, so a set bit among the
    // low 18 means that parameter was absent and should take its default.
    var mask0 = -1
    reader.beginObject()
    // A key that repeats in the object is read again, the last value wins, and its bit simply
    // stays cleared.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null still clears the bit, so null replaces whatever default Student
          // declares for id; the same holds for every nullable field below.
          id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          studentId = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // Unlike the other fields, name rejects a JSON null with an error that names both the
          // property and the JSON key.
          name = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("name", "name", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          rollNo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          phone = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          dob = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          dateOfBirth = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          gender = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          membership = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          profileImage = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          rawPrefExam = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          rawPrefSubject = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          rawPrefLevel = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          rawExamPreferences = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          rawSubjectPreferences = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          rawLevelPreferences = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          createdAt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffc0000 has only the low 18 bits clear, which happens only when every one of the 18 keys
    // appeared. For example, an object holding only name leaves mask0 at 0xfffffffb and takes the
    // reflective path.
    if (mask0 == 0xfffc0000.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return Student(
        id = id,
        studentId = studentId,
        name = name!!,
        rollNo = rollNo,
        email = email,
        phone = phone,
        dob = dob,
        dateOfBirth = dateOfBirth,
        gender = gender,
        membership = membership,
        profileImage = profileImage,
        rawPrefExam = rawPrefExam,
        rawPrefSubject = rawPrefSubject,
        rawPrefLevel = rawPrefLevel,
        rawExamPreferences = rawExamPreferences,
        rawSubjectPreferences = rawSubjectPreferences,
        rawLevelPreferences = rawLevelPreferences,
        createdAt = createdAt
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<Student> = this.constructorRef ?:
          Student::class.java.getDeclaredConstructor(Long::class.javaObjectType,
          Long::class.javaObjectType, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, List::class.java, List::class.java, Any::class.java,
          List::class.java, List::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the defaults constructor which parameters to replace with their defaults,
      // and the final null fills the marker parameter. Locals of absent keys are still null here
      // but are ignored where their bit is set.
      return localConstructor.newInstance(
          id,
          studentId,
          name,
          rollNo,
          email,
          phone,
          dob,
          dateOfBirth,
          gender,
          membership,
          profileImage,
          rawPrefExam,
          rawPrefSubject,
          rawPrefLevel,
          rawExamPreferences,
          rawSubjectPreferences,
          rawLevelPreferences,
          createdAt,
          mask0,
          null
      )
    }
  }

  /**
   * Only non-null Student values are accepted. Null fields are emitted as JSON null only if the
   * writer is set to serialize nulls.
   */
  public override fun toJson(writer: JsonWriter, value: Student?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableLongAdapter.toJson(writer, value.id)
    writer.name("student_id")
    nullableLongAdapter.toJson(writer, value.studentId)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("roll_no")
    nullableStringAdapter.toJson(writer, value.rollNo)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value.email)
    writer.name("phone")
    nullableStringAdapter.toJson(writer, value.phone)
    writer.name("dob")
    nullableStringAdapter.toJson(writer, value.dob)
    writer.name("date_of_birth")
    // Both date keys are written independently, so a value held in only one field leaves the other
    // key null.
    nullableStringAdapter.toJson(writer, value.dateOfBirth)
    writer.name("gender")
    nullableStringAdapter.toJson(writer, value.gender)
    writer.name("membership")
    nullableStringAdapter.toJson(writer, value.membership)
    writer.name("profile_image")
    nullableStringAdapter.toJson(writer, value.profileImage)
    writer.name("pref_exam")
    nullableListOfStringAdapter.toJson(writer, value.rawPrefExam)
    writer.name("pref_subject")
    nullableListOfStringAdapter.toJson(writer, value.rawPrefSubject)
    writer.name("pref_level")
    nullableAnyAdapter.toJson(writer, value.rawPrefLevel)
    writer.name("exam_preferences")
    nullableListOfStringAdapter.toJson(writer, value.rawExamPreferences)
    writer.name("subject_preferences")
    nullableListOfStringAdapter.toJson(writer, value.rawSubjectPreferences)
    writer.name("level_preferences")
    nullableStringAdapter.toJson(writer, value.rawLevelPreferences)
    writer.name("created_at")
    nullableStringAdapter.toJson(writer, value.createdAt)
    writer.endObject()
  }
}
