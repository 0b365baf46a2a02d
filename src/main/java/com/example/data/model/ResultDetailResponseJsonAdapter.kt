/*
 * Reads a JSON object into a ResultDetailResponse and writes one back. fromJson hands each known
 * key to a child adapter that is fetched from Moshi once, at construction. It also records in a
 * bitmask which keys it saw. If every key appeared, it calls the constructor directly; otherwise
 * it reflectively calls a cached mask-taking constructor so missing fields get defaults.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ResultDetailResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResultDetailResponse>() {
    /**
     * selectName returns the index of the matched name in this list, or -1, so this order fixes
     * the case numbers in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "result",
            "sections", "section_analytics", "analysis")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "success")

    private val nullableTestResultSummaryAdapter: JsonAdapter<TestResultSummary?> =
            moshi.adapter(TestResultSummary::class.java, emptySet(), "result")

    private val listOfTestSectionAdapter: JsonAdapter<List<TestSection>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, TestSection::class.java),
            emptySet(), "sections")

    private val listOfSectionAnalyticsAdapter: JsonAdapter<List<SectionAnalytics>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, SectionAnalytics::class.java),
            emptySet(), "sectionAnalytics")

    private val listOfQuestionAnalysisItemAdapter: JsonAdapter<List<QuestionAnalysisItem>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            QuestionAnalysisItem::class.java), emptySet(), "analysis")

    @Volatile
    private var constructorRef: Constructor<ResultDetailResponse>? = null

    /**
     * The capacity 42 is the exact length of the text built here.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("ResultDetailResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): ResultDetailResponse {
        // Starts at false rather than null because a missing key still passes this value to the
        // reflective constructor, whose primitive boolean parameter cannot take null.
        var success: Boolean? = false
        var result: TestResultSummary? = null
        var sections: List<TestSection>? = null
        var sectionAnalytics: List<SectionAnalytics>? = null
        var analysis: List<QuestionAnalysisItem>? = null
        // All bits start set; reading a key clears its bit (success 0, result 1, sections 2,
        // section_analytics 3, analysis 4), and a repeated key only overwrites the earlier value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // success
                    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                            "success", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                // Unlike the others, a JSON null is accepted here and still clears bit 1, so an
                // explicit null replaces the default.
                1 -> {
                    // result
                    result = nullableTestResultSummaryAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // sections
                    sections = listOfTestSectionAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("sections", "sections", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    // sectionAnalytics
                    sectionAnalytics = listOfSectionAnalyticsAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("sectionAnalytics", "section_analytics", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    // analysis
                    analysis = listOfQuestionAnalysisItemAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("analysis", "analysis", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // Equal only when bits 0 to 4 are all clear; with sections missing the mask is
        // 0xfffffffb... wait, it is 0xffffffe4, so the reflective path runs.
        if (mask0 == 0xffffffe0.toInt()) {
            // All parameters present, we can just call the constructor.
            return ResultDetailResponse(
                success = success!!,
                result = result,
                sections = sections!!,
                sectionAnalytics = sectionAnalytics!!,
                analysis = analysis!!
            )
        } else {
            // At least one parameter has its default value, fallback to reflection.
            val localConstructor = this.constructorRef ?:
                    ResultDetailResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                    TestResultSummary::class.java, List::class.java, List::class.java, List::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments are the five values, the mask, then a null marker; each still-set bit
            // selects that parameter's default, so the placeholder passed in its slot is ignored.
            return localConstructor.newInstance(
                /*success*/ success,
                /*result*/ result,
                /*sections*/ sections,
                /*sectionAnalytics*/ sectionAnalytics,
                /*analysis*/ analysis,
                /*mask0*/ mask0,
                /*constructor marker*/ null
            )
        }
    }

    /**
     * A null value throws instead of writing JSON null; all five keys are always written, in this
     * order.
     */
    override fun toJson(writer: JsonWriter, value_: ResultDetailResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("result")
        nullableTestResultSummaryAdapter.toJson(writer, value_.result)
        writer.name("sections")
        listOfTestSectionAdapter.toJson(writer, value_.sections)
        writer.name("section_analytics")
        listOfSectionAnalyticsAdapter.toJson(writer, value_.sectionAnalytics)
        writer.name("analysis")
        listOfQuestionAnalysisItemAdapter.toJson(writer, value_.analysis)
        writer.endObject()
    }
}
