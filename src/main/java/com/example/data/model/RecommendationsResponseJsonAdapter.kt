/*
 * Converts RecommendationsResponse to and from JSON with Moshi, delegating values to shared
 * boolean, list and nullable string adapters. fromJson reads keys in any order and records which
 * keys it saw in a bit mask. If all eight keys appeared it calls the primary constructor;
 * otherwise it passes the mask to the Kotlin defaults constructor, found by reflection and cached,
 * so absent fields get their declared defaults. toJson writes all eight keys in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RecommendationsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RecommendationsResponse>() {
    /**
     * The key order here fixes the indices selectName returns, so it must stay aligned with the
     * when branches and the mask bits in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success",
            "has_preferences", "preferences_set", "recommended_tests", "recommendations",
            "recent_attempts", "recent_tests", "message")

    /**
     * One adapter serves all three Boolean fields; a null it returns is turned into an error by
     * the callers.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
            emptySet(), "success")

    private val listOfTestItemAdapter: JsonAdapter<List<TestItem>> =
            moshi.adapter<List<TestItem>>(Types.newParameterizedType(List::class.java,
            TestItem::class.java), emptySet(), "recommendedTests")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "message")

    @Volatile
    private var constructorRef: Constructor<RecommendationsResponse>? = null

    override fun toString(): String = buildString(45) {
            append("GeneratedJsonAdapter(").append("RecommendationsResponse").append(')') }

    override fun fromJson(reader: JsonReader): RecommendationsResponse {
        // Booleans start as false rather than null so the reflective call has a value to unbox for
        // primitive parameters even when the key is absent.
        var success: Boolean? = false
        var hasPreferences: Boolean? = false
        var preferencesSet: Boolean? = false
        var recommendedTests: List<TestItem>? = null
        var recommendations: List<TestItem>? = null
        var recentAttempts: List<TestItem>? = null
        var recentTests: List<TestItem>? = null
        var message: String? = null
        // All bits start set, and each key that is read clears its own bit, 0 to 7 in options
        // order; bits still set mark parameters that take their defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a non-nullable field throws instead of using the
                    // default; a repeated key overwrites the earlier value.
                    success = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("success", "success", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    hasPreferences = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("hasPreferences", "has_preferences", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    preferencesSet = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("preferencesSet", "preferences_set", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    recommendedTests = listOfTestItemAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("recommendedTests", "recommended_tests", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    recommendations = listOfTestItemAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("recommendations", "recommendations", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    recentAttempts = listOfTestItemAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("recentAttempts", "recent_attempts", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    recentTests = listOfTestItemAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("recentTests", "recent_tests", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffff00 means bits 0 to 7 are all cleared, so every key appeared and the !!
        // assertions cannot fail.
        if (mask0 == 0xffffff00.toInt()) {
            return RecommendationsResponse(
                success = success!!,
                hasPreferences = hasPreferences!!,
                preferencesSet = preferencesSet!!,
                recommendedTests = recommendedTests!!,
                recommendations = recommendations!!,
                recentAttempts = recentAttempts!!,
                recentTests = recentTests!!,
                message = message
            )
        } else {
            // Looks up the constructor that takes the eight properties plus an Int mask and a
            // marker, which Kotlin provides for classes with default parameter values.
            val localConstructor: Constructor<RecommendationsResponse> =
                this.constructorRef ?:
                    RecommendationsResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                        List::class.java, List::class.java, List::class.java, List::class.java,
                        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Example: if only success and message appear, mask0 is 0xffffff7e, so bits 1 to 6
            // stay set, those six parameters take defaults, and the null lists passed here are
            // ignored.
            return localConstructor.newInstance(
                success,
                hasPreferences,
                preferencesSet,
                recommendedTests,
                recommendations,
                recentAttempts,
                recentTests,
                message,
                mask0,
                null
            )
        }
    }

    /**
     * Rejects a null value; callers that need null output must wrap the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, `value`: RecommendationsResponse?) {
        if (`value` == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, including false flags and empty lists.
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, `value`.success)
        writer.name("has_preferences")
        booleanAdapter.toJson(writer, `value`.hasPreferences)
        writer.name("preferences_set")
        booleanAdapter.toJson(writer, `value`.preferencesSet)
        writer.name("recommended_tests")
        listOfTestItemAdapter.toJson(writer, `value`.recommendedTests)
        writer.name("recommendations")
        listOfTestItemAdapter.toJson(writer, `value`.recommendations)
        writer.name("recent_attempts")
        listOfTestItemAdapter.toJson(writer, `value`.recentAttempts)
        writer.name("recent_tests")
        listOfTestItemAdapter.toJson(writer, `value`.recentTests)
        writer.name("message")
        nullableStringAdapter.toJson(writer, `value`.message)
        writer.endObject()
    }
}
