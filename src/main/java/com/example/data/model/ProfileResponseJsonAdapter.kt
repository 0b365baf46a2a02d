/*
 * Reads and writes ProfileResponse as a JSON object with keys success, student and message, using
 * one Moshi adapter per value. fromJson tracks seen keys in mask0. It builds through the primary
 * constructor only when all three keys arrived. Otherwise it passes the mask to a cached defaults
 * constructor so the missing fields take their declared defaults.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProfileResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ProfileResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("success", "student", "message")

    /**
     * Primitive boolean adapter: a JSON null for success throws rather than falling back to false.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "success")

    private val nullableStudentAdapter: JsonAdapter<Student?> = moshi.adapter(Student::class.java, emptySet(), "student")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "message")

    @Volatile
    private var constructorRef: Constructor<ProfileResponse>? = null

    override fun toString(): String = buildString(37) { append("GeneratedJsonAdapter(").append("ProfileResponse").append(')') }

    override fun fromJson(reader: JsonReader): ProfileResponse {
        // Bits 0, 1 and 2 stand for success, student and message; reading a key clears its bit.
        var mask0 = -1
        var success = false
        var student: Student? = null
        var message: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success", "success", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // A null student or message is kept and still marks the key as present.
                    student = nullableStudentAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 leaves only bit 3 and higher set, meaning all three keys arrived.
        if (mask0 == 0xfffffff8.toInt()) {
            return ProfileResponse(
                success = success,
                student = student,
                message = message,
            )
        }
        // With only success in the input the mask is 0xfffffffe, so student and message get their
        // defaults from this constructor.
        val localConstructor: Constructor<ProfileResponse> = this.constructorRef ?:
            ProfileResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType, Student::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(success, student, message, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: ProfileResponse?) {
        // Null is rejected here; callers needing null output wrap this adapter with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("student")
        nullableStudentAdapter.toJson(writer, value_.student)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
