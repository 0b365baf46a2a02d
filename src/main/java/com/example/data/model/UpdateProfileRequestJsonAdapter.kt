/*
 * Converts UpdateProfileRequest to and from JSON objects with Moshi. fromJson walks the object's
 * keys, stores each recognised value in a local, and clears that key's bit in a mask. It then
 * builds the instance through the primary constructor, or, if any key was absent, through a
 * defaults constructor that it finds by reflection and caches. toJson writes all eleven keys in a
 * fixed order, using the same two delegate adapters.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UpdateProfileRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UpdateProfileRequest>() {
  /**
   * This order fixes the index that selectName returns, and the branches and mask bits in fromJson
   * depend on it: index n clears bit 1 shl n.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "dob", "phone", "gender",
      "profile_image", "pref_exam", "pref_subject", "pref_level", "exam_preferences",
      "subject_preferences", "level_preferences")

  /**
   * The seven nullable String properties share this adapter.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  /**
   * The four nullable List<String> properties share this adapter.
   */
  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "prefExam")

  /**
   * Caches the reflective constructor lookup. It is volatile so other threads see the stored
   * value, and a race can at worst repeat the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<UpdateProfileRequest>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("UpdateProfileRequest").append(')')
    }

  override fun fromJson(reader: JsonReader): UpdateProfileRequest {
    var name: String? = null
    var dob: String? = null
    var phone: String? = null
    var gender: String? = null
    var profileImage: String? = null
    var prefExam: List<String>? = null
    var prefSubject: List<String>? = null
    var prefLevel: String? = null
    var examPreferences: List<String>? = null
    var subjectPreferences: List<String>? = null
    var levelPreferences: String? = null
    // Starts with all bits set. Each branch below clears bit n when key n is seen, even if its
    // value is JSON null, so a bit still set means the key was absent. A repeated key overwrites
    // the earlier value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          dob = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          phone = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          gender = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          profileImage = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 16.inv()
        }
        5 -> {
          prefExam = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 32.inv()
        }
        6 -> {
          prefSubject = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 64.inv()
        }
        7 -> {
          prefLevel = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 128.inv()
        }
        8 -> {
          examPreferences = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 256.inv()
        }
        9 -> {
          subjectPreferences = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 512.inv()
        }
        10 -> {
          levelPreferences = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 1024.inv()
        }
        -1 -> {
          // For an unknown key, selectName returns -1 without consuming the name, so both the name
          // and its value must be skipped.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask equals 0xfffff800 only when the low eleven bits are clear, meaning every key
    // appeared. For example, an object with only name and phone leaves mask0 = -1 and not 1 and
    // not 4 = 0xfffffffa, so the else branch runs.
    if (mask0 == 0xfffff800.toInt()) {
      return UpdateProfileRequest(
        name = name,
        dob = dob,
        phone = phone,
        gender = gender,
        profileImage = profileImage,
        prefExam = prefExam,
        prefSubject = prefSubject,
        prefLevel = prefLevel,
        examPreferences = examPreferences,
        subjectPreferences = subjectPreferences,
        levelPreferences = levelPreferences,
      )
    } else {
      // The trailing Int and marker parameters select the constructor that applies default values.
      // It is looked up once and stored in constructorRef.
      val localConstructor: Constructor<UpdateProfileRequest> = this.constructorRef ?:
          UpdateProfileRequest::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          List::class.java, List::class.java, String::class.java, List::class.java,
          List::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Each bit still set in mask0 makes this constructor use that parameter's default, which is
      // null, instead of the passed value. The final null fills the marker slot.
      return localConstructor.newInstance(
          name,
          dob,
          phone,
          gender,
          profileImage,
          prefExam,
          prefSubject,
          prefLevel,
          examPreferences,
          subjectPreferences,
          levelPreferences,
          mask0,
          null,
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: UpdateProfileRequest?) {
    // Callers that need to write null must wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written even when its value is null. Whether null entries reach the output
    // depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("dob")
    nullableStringAdapter.toJson(writer, value_.dob)
    writer.name("phone")
    nullableStringAdapter.toJson(writer, value_.phone)
    writer.name("gender")
    nullableStringAdapter.toJson(writer, value_.gender)
    writer.name("profile_image")
    nullableStringAdapter.toJson(writer, value_.profileImage)
    writer.name("pref_exam")
    nullableListOfStringAdapter.toJson(writer, value_.prefExam)
    writer.name("pref_subject")
    nullableListOfStringAdapter.toJson(writer, value_.prefSubject)
    writer.name("pref_level")
    nullableStringAdapter.toJson(writer, value_.prefLevel)
    writer.name("exam_preferences")
    nullableListOfStringAdapter.toJson(writer, value_.examPreferences)
    writer.name("subject_preferences")
    nullableListOfStringAdapter.toJson(writer, value_.subjectPreferences)
    writer.name("level_preferences")
    nullableStringAdapter.toJson(writer, value_.levelPreferences)
    writer.endObject()
  }
}
