/*
 * Reads and writes RegisterResponse JSON with Moshi, mapping the seven wire keys to constructor
 * arguments. fromJson matches each key by index against a fixed option list and hands values to
 * per-type delegate adapters. It records which fields appeared in a bit mask. If all fields
 * appeared, it calls the primary constructor directly; otherwise it calls the synthetic defaults
 * constructor by reflection and caches it. toJson writes the seven keys in a fixed order from the
 * raw fields, not from the derived getters.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RegisterResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RegisterResponse>() {
    /**
     * The order matters, because selectName returns an index into this list, and the when branches
     * 0 to 6 depend on that index.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "name", "email",
        "dob", "roll_no", "student", "message")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "success")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "rawName")

    private val nullableStudentAdapter: JsonAdapter<Student?> = moshi.adapter(Student::class.java,
        emptySet(), "rawStudent")

    /**
     * Volatile, so a constructor found on one thread is visible to others; a race only repeats the
     * lookup.
     */
    @Volatile
    private var constructorRef: Constructor<RegisterResponse>? = null

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("RegisterResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): RegisterResponse {
        var success: Boolean? = false
        var rawName: String? = null
        var rawEmail: String? = null
        var rawDob: String? = null
        var rawRollNo: String? = null
        var rawStudent: Student? = null
        var message: String? = null
        // All bits start set, and reading a field clears its bit (1 for success, 2 for name, up to
        // 64 for message). Bits still set mark parameters that take their Kotlin default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra server fields
                    // do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for success throws instead of falling back to false.
                    success = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("success", "success", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    rawName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    rawEmail = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    rawDob = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    rawRollNo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    rawStudent = nullableStudentAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 64.inv()
                }
                else -> Unit
            }
        }
        reader.endObject()
        // 128.inv() is -1 with the low seven bits cleared, meaning every field appeared. For
        // example, a missing message leaves bit 64 set and sends parsing down the reflective path.
        if (mask0 == 128.inv()) {
            return RegisterResponse(
                success = success!!,
                rawName = rawName,
                rawEmail = rawEmail,
                rawDob = rawDob,
                rawRollNo = rawRollNo,
                rawStudent = rawStudent,
                message = message,
            )
        }
        // The parameter types match the synthetic constructor: the seven fields, then an Int
        // default mask, then a marker. After the first lookup the constructor is stored in
        // constructorRef.
        val localConstructor: Constructor<RegisterResponse> = constructorRef ?:
        RegisterResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
            String::class.java, String::class.java, String::class.java, String::class.java,
            Student::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            constructorRef = it
        }
        // The mask tells the constructor which slots to fill with defaults, so the placeholder
        // values passed for those slots are ignored.
        return localConstructor.newInstance(
            success,
            rawName,
            rawEmail,
            rawDob,
            rawRollNo,
            rawStudent,
            message,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: RegisterResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Only raw fields are written, so data that came only inside student is written back
        // nested and is not lifted to the top level.
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.rawName)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.rawEmail)
        writer.name("dob")
        nullableStringAdapter.toJson(writer, value_.rawDob)
        writer.name("roll_no")
        nullableStringAdapter.toJson(writer, value_.rawRollNo)
        writer.name("student")
        nullableStudentAdapter.toJson(writer, value_.rawStudent)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
