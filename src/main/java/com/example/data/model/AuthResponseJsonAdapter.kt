/*
 * Converts between the JSON object of an AuthResponse and the data class with Moshi, using one
 * adapter per property type that is fetched from the Moshi instance at construction. fromJson
 * stores each value it finds in a local and clears one bit of mask0 for it. It then uses that mask
 * to choose between the plain constructor and a cached reflective defaults constructor. toJson
 * writes all six properties in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AuthResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AuthResponse>() {
    /**
     * The position of each name is the index that selectName returns in fromJson, so this order
     * must match the when branches and the mask bits 1, 2, 4, 8, 16 and 32.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "student", "auth",
        "access_token", "token", "message")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "success")

    private val nullableStudentAdapter: JsonAdapter<Student?> =
        moshi.adapter(Student::class.java, emptySet(), "student")

    private val nullableAuthTokenAdapter: JsonAdapter<AuthToken?> =
        moshi.adapter(AuthToken::class.java, emptySet(), "auth")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "accessToken")

    /**
     * Caches the defaults constructor after the first lookup; Volatile makes a stored value
     * visible to other threads, and a race at worst repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<AuthResponse>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("AuthResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): AuthResponse {
        var success: Boolean? = false
        var student: Student? = null
        var auth: AuthToken? = null
        var accessToken: String? = null
        var token: String? = null
        var message: String? = null
        // All bits start set, meaning use the default; reading a property clears its bit even when
        // its JSON value is null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for success throws instead of falling back to false, and a
                    // repeated name overwrites the earlier value.
                    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                    "success", reader)

                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    student = nullableStudentAdapter.fromJson(reader)
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    auth = nullableAuthTokenAdapter.fromJson(reader)
                    mask0 = mask0 and (4.inv())
                }
                3 -> {
                    accessToken = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (8.inv())
                }
                4 -> {
                    token = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (16.inv())
                }
                5 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (32.inv())
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // ~0x3f means all six low bits are clear, so every property appeared. A body with only
        // success and auth leaves mask0 as ~5, with bits 2, 8, 16 and 32 still set, so the
        // reflective path fills student, accessToken, token and message with their defaults.
        when (mask0) {
            (0x3f.inv()) -> {
                // All parameters with defaults are set, invoke the constructor directly
                return AuthResponse(
                    success = success!!,
                    student = student,
                    auth = auth,
                    accessToken = accessToken,
                    token = token,
                    message = message
                )
            }
            else -> {
                // Reflectively invoke the synthetic defaults constructor
                val localConstructor = this.constructorRef ?: AuthResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                    Student::class.java, AuthToken::class.java, String::class.java, String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
                // The constructor takes the mask with the values, ignores the placeholder local
                // for each set bit and uses the declared default instead.
                return localConstructor.newInstance(
                    success,
                    student,
                    auth,
                    accessToken,
                    token,
                    message,
                    mask0,
                    /* DefaultConstructorMarker */ null
                )
            }
        }
    }

    /**
     * A null response throws instead of writing JSON null. Null properties still go to their
     * adapters, so whether their names appear depends on how the writer handles nulls.
     */
    override fun toJson(writer: JsonWriter, value_: AuthResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("student")
        nullableStudentAdapter.toJson(writer, value_.student)
        writer.name("auth")
        nullableAuthTokenAdapter.toJson(writer, value_.auth)
        writer.name("access_token")
        nullableStringAdapter.toJson(writer, value_.accessToken)
        writer.name("token")
        nullableStringAdapter.toJson(writer, value_.token)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
