/*
 * Converts between the nested auth block and AuthToken with Moshi. access_token is required, while
 * token_type and expires_in take the data class defaults when they are absent. fromJson collects
 * the values into locals and a bitmask. It then calls the constructor directly when both optional
 * properties were present, or a cached reflective defaults constructor otherwise.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AuthTokenJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AuthToken>() {
    /**
     * The order sets the index that selectName returns, and so the when branch below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("access_token", "token_type",
        "expires_in")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "accessToken")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
        "expiresIn")

    @Volatile
    private var constructorRef: Constructor<AuthToken>? = null

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("AuthToken").append(')')
    }

    override fun fromJson(reader: JsonReader): AuthToken {
        var accessToken: String? = null
        var tokenType: String? = null
        // This is only a placeholder: when expires_in is absent its mask bit stays set and the
        // constructor ignores this value.
        var expiresIn: Long? = 0L
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // No mask bit is cleared here because access_token has no default; its presence is
                // checked only when the object is built.
                0 -> {
                    accessToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accessToken",
                    "access_token", reader)

                }
                // An explicit null for either optional property throws instead of falling back to
                // its default.
                1 -> {
                    tokenType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tokenType",
                    "token_type", reader)

                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    expiresIn = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expiresIn",
                    "expires_in", reader)

                    mask0 = mask0 and (4.inv())
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // ~0x6 means bits 2 and 4 are both clear. A body with only access_token and token_type
        // leaves mask0 as ~2, so bit 4 stays set and the reflective path supplies the expires_in
        // default.
        when (mask0) {
            (0x6.inv()) -> {
                // All parameters with defaults are set, invoke the constructor directly
                return AuthToken(
                    accessToken = accessToken ?: throw Util.missingProperty("accessToken",
                    "access_token", reader),

                    tokenType = tokenType!!,
                    expiresIn = expiresIn!!
                )
            }
            else -> {
                // Reflectively invoke the synthetic defaults constructor
                val localConstructor = this.constructorRef ?: AuthToken::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
                // A missing access_token throws on either path before any constructor runs.
                return localConstructor.newInstance(
                    accessToken ?: throw Util.missingProperty("accessToken", "access_token", reader),
                    tokenType,
                    expiresIn,
                    mask0,
                    /* DefaultConstructorMarker */ null
                )
            }
        }
    }

    /**
     * All three names are always written, since none of these properties can be null.
     */
    override fun toJson(writer: JsonWriter, value_: AuthToken?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("access_token")
        stringAdapter.toJson(writer, value_.accessToken)
        writer.name("token_type")
        stringAdapter.toJson(writer, value_.tokenType)
        writer.name("expires_in")
        longAdapter.toJson(writer, value_.expiresIn)
        writer.endObject()
    }
}
