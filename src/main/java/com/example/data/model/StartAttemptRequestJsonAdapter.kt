/*
 * Converts StartAttemptRequest to and from JSON with the keys test_id, id, quiz_id, has_pro_pass
 * and is_pro. Reading records each key that arrives as a cleared bit in mask0. When all five keys
 * appear, the plain constructor is used. Otherwise the Kotlin default-argument constructor is
 * looked up once by reflection, cached, and given the mask, so each absent property gets its
 * declared default; this includes id and quizId copying testId. Writing always emits all five
 * keys.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StartAttemptRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StartAttemptRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("test_id",
            "id", "quiz_id", "has_pro_pass", "is_pro")

    /**
     * One primitive adapter serves all three ids, so a JSON null for any of them throws.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "testId")

    /**
     * Boxed Boolean type, so JSON null decodes to null for both flags.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "hasProPass")

    @Volatile
    private var constructorRef: Constructor<StartAttemptRequest>? = null

    override fun toString(): String = buildString(41) {
            append("GeneratedJsonAdapter(").append("StartAttemptRequest").append(')') }

    override fun fromJson(reader: JsonReader): StartAttemptRequest {
        // These zero values only fill argument slots; for an absent key the mask bit stays set and
        // the constructor's default is used instead.
        var testId: Long? = 0L
        var id: Long? = 0L
        var quizId: Long? = 0L
        var hasProPass: Boolean? = null
        var isPro: Boolean? = null
        // Bits 0 to 4 follow the constructor parameter order test_id, id, quiz_id, has_pro_pass,
        // is_pro; each bit is cleared when its key is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                -1 -> {

                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {

                    testId = longAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("testId", "test_id", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {

                    id = longAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {

                    quizId = longAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("quizId", "quiz_id", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {

                    hasProPass = nullableBooleanAdapter.fromJson(reader)

                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {

                    isPro = nullableBooleanAdapter.fromJson(reader)

                    mask0 = mask0 and 0xffffffef.toInt()
                }
                else -> {

                }
            }
        }
        reader.endObject()
        // 31.inv() is -32, all five low bits cleared, meaning every key was present.
        return if (mask0 == 31.inv().toInt()) {

            StartAttemptRequest(
                testId = testId as Long,
                id = id as Long,
                quizId = quizId as Long,
                hasProPass = hasProPass,
                isPro = isPro
            )
        } else {

            // Example: {"test_id":42} leaves mask0 at -2. Bits 1 to 4 stay set, so id and quizId
            // are taken from the passed testId and become 42, and both flags stay null.
            val localConstructor: Constructor<StartAttemptRequest> = this.constructorRef ?:
                    StartAttemptRequest::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                    Boolean::class.javaObjectType, Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing null fills the DefaultConstructorMarker parameter.
            localConstructor.newInstance(
                testId, id, quizId, hasProPass, isPro, mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: StartAttemptRequest?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("test_id")
        longAdapter.toJson(writer, value_.testId)
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("quiz_id")
        longAdapter.toJson(writer, value_.quizId)
        writer.name("has_pro_pass")
        nullableBooleanAdapter.toJson(writer, value_.hasProPass)
        writer.name("is_pro")
        nullableBooleanAdapter.toJson(writer, value_.isPro)
        writer.endObject()
    }
}
