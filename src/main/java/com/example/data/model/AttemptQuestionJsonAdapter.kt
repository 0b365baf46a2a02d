/*
 * Converts between JSON objects and AttemptQuestion values for Moshi, mapping snake_case keys such
 * as option_a_hi or correct_answer onto the model's properties. fromJson reads keys in any order
 * through one options table and keeps each value in a local. It also records in two bit masks
 * which defaulted properties appeared. Afterwards it calls either the plain constructor or a
 * defaults-aware constructor that it looks up by reflection and caches. toJson writes every
 * property back under its key in a fixed order. The options table, the mask bits and the
 * reflective parameter list all follow the same property order, so adding or moving a property
 * means changing all three together.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Gets one delegate adapter per value type from the given Moshi instance; apart from the cached
 * constructor it keeps no state between calls, so one instance serves repeated reads and writes.
 */
internal class AttemptQuestionJsonAdapter(moshi: Moshi) : JsonAdapter<AttemptQuestion>() {

    /**
     * The index of each name here is what selectName returns and the case number in fromJson.
     * Indexes 0 to 31 map to bits 0 to 31 of mask0, and indexes 32 to 40 map to bits 0 to 8 of
     * mask1, so the order must match the model's constructor order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "qno", "title", "title_hi", "description", "description_hi",
        "title_img", "desc_img", "section_index", "section_name", "user_response",
        "option_a", "option_a_hi", "option_a_img", "option_b", "option_b_hi",
        "option_b_img", "option_c", "option_c_hi", "option_c_img", "option_d",
        "option_d_hi", "option_d_img", "option_e", "option_e_hi", "option_e_img",
        "correct_answer", "true_option", "true_answer", "correct_option",
        "correct", "answer", "ans", "right_answer", "right_option", "correct_opt",
        "explanation", "explanation_hi", "explanation_img", "solution", "solution_hi"
    )

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "id")
    /**
     * Primitive int adapter, used only for qno; section_index goes through nullableIntAdapter
     * instead so it can hold null.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "qno")
    /**
     * Shared by title and option_a to option_d, the non-null string properties; fromJson turns a
     * null result from it into unexpectedNull.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "title")
    /**
     * Same String type as stringAdapter but typed as nullable, serving every optional text, Hindi
     * and image field.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "titleHi")

    // The raw* fields are stored as Any? so JSON input as number, string, or array can be parsed.
    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(), "rawCorrectAnswer")

    /**
     * Boxed Int adapter so section_index may be JSON null or absent, unlike qno.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "sectionIndex")

    @Volatile
    private var constructorRef: Constructor<AttemptQuestion>? = null

    /**
     * Fixed label that names the model and carries no instance data.
     */
    override fun toString(): String = "GeneratedJsonAdapter(AttemptQuestion)"

    /**
     * Reads exactly one JSON object. id and qno are required; title and option_a through option_d
     * may be absent but not null; every other key may be null or absent. Unknown keys are skipped,
     * and a repeated key overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): AttemptQuestion {
        // Every property starts as null so that absence can be told apart after the loop, which is
        // why even the primitive id and qno use boxed locals.
        var id: Long? = null
        var qno: Int? = null
        var title: String? = null
        var titleHi: String? = null
        var description: String? = null
        var descriptionHi: String? = null
        var titleImg: String? = null
        var descImg: String? = null
        var sectionIndex: Int? = null
        var sectionName: String? = null
        var userResponse: String? = null
        var optionA: String? = null
        var optionAHi: String? = null
        var optionAImg: String? = null
        var optionB: String? = null
        var optionBHi: String? = null
        var optionBImg: String? = null
        var optionC: String? = null
        var optionCHi: String? = null
        var optionCImg: String? = null
        var optionD: String? = null
        var optionDHi: String? = null
        var optionDImg: String? = null
        var optionE: String? = null
        var optionEHi: String? = null
        var optionEImg: String? = null
        var rawCorrectAnswer: Any? = null
        var rawTrueOption: Any? = null
        var rawTrueAnswer: Any? = null
        var rawCorrectOption: Any? = null
        var rawCorrect: Any? = null
        var rawAnswer: Any? = null
        var rawAns: Any? = null
        var rawRightAnswer: Any? = null
        var rawRightOption: Any? = null
        var rawCorrectOpt: Any? = null
        var rawExplanation: String? = null
        var explanationHi: String? = null
        var explanationImg: String? = null
        var rawSolution: String? = null
        var rawSolutionHi: String? = null
        // All bits set means every defaulted property is absent. Each case clears its bit when its
        // key appears, even with an explicit null, so an explicit null replaces the default. Bits
        // 0 and 1 stand for id and qno, which have no default, and are never cleared.
        var mask0 = -1
        // Holds properties 32 to 40 in its low nine bits; the upper 23 bits are never cleared.
        var mask1 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName matches the next name against the prepared options and returns its index,
            // or -1 for a name not in the table.
            when (reader.selectName(options)) {
                -1 -> {
                    // Both the name and its whole value, including nested arrays or objects, must
                    // be consumed, or the next iteration would read the value as a name.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // id has no default, so its absence is only detected after the loop by
                    // missingProperty; an explicit null is rejected here instead.
                    id = longAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    qno = intAdapter.fromJson(reader)
                    if (qno == null) {
                        throw Util.unexpectedNull("qno", "qno", reader)
                    }
                }
                2 -> {
                    // When title is absent its bit stays set and the defaults constructor supplies
                    // the declared default. An explicit null is still an error because the
                    // property is non-null.
                    title = stringAdapter.fromJson(reader)
                    if (title == null) {
                        throw Util.unexpectedNull("title", "title", reader)
                    }
                    // Clear mask bit for field 2 (0x4) since non-null was found
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    titleHi = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    descriptionHi = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    titleImg = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    descImg = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    // Bit 8 matches index 8; an explicit null stores null and still clears the
                    // bit, so sectionIndex ends up null rather than defaulted.
                    sectionIndex = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    sectionName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    userResponse = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    // Same rule as title: option_a may be missing but not null. Options b to d
                    // repeat it with bits 14, 17 and 20.
                    optionA = stringAdapter.fromJson(reader)
                    if (optionA == null) {
                        throw Util.unexpectedNull("optionA", "option_a", reader)
                    }
                    mask0 = mask0 and 0x800.inv()
                }
                12 -> {
                    optionAHi = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000.inv()
                }
                13 -> {
                    optionAImg = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2000.inv()
                }
                14 -> {
                    optionB = stringAdapter.fromJson(reader)
                    if (optionB == null) {
                        throw Util.unexpectedNull("optionB", "option_b", reader)
                    }
                    mask0 = mask0 and 0x4000.inv()
                }
                15 -> {
                    optionBHi = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8000.inv()
                }
                16 -> {
                    optionBImg = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10000.inv()
                }
                17 -> {
                    optionC = stringAdapter.fromJson(reader)
                    if (optionC == null) {
                        throw Util.unexpectedNull("optionC", "option_c", reader)
                    }
                    mask0 = mask0 and 0x20000.inv()
                }
                18 -> {
                    optionCHi = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40000.inv()
                }
                19 -> {
                    optionCImg = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80000.inv()
                }
                20 -> {
                    optionD = stringAdapter.fromJson(reader)
                    if (optionD == null) {
                        throw Util.unexpectedNull("optionD", "option_d", reader)
                    }
                    mask0 = mask0 and 0x100000.inv()
                }
                21 -> {
                    optionDHi = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200000.inv()
                }
                22 -> {
                    optionDImg = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400000.inv()
                }
                23 -> {
                    // Unlike options A to D, option_e accepts null.
                    optionE = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800000.inv()
                }
                24 -> {
                    optionEHi = nullableStringAdapter.fromJson(reader)
                    // Bit 24 is written as a full literal: 0xFEFFFFFF equals 0x1000000.inv().
                    // Cases 25 to 30 follow the same pattern for bits 25 to 30.
                    mask0 = mask0 and 0xFEFFFFFF.toInt()
                }
                25 -> {
                    optionEImg = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFDFFFFFF.toInt()
                }
                26 -> {
                    // Any? keeps whatever JSON shape appears. Moshi's object adapter yields
                    // String, Boolean, List, Map or Double for numbers, so correct_answer: 2
                    // arrives as 2.0.
                    rawCorrectAnswer = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFBFFFFFF.toInt()
                }
                27 -> {
                    rawTrueOption = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xF7FFFFFF.toInt()
                }
                28 -> {
                    rawTrueAnswer = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xEFFFFFFF.toInt()
                }
                29 -> {
                    rawCorrectOption = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xDFFFFFFF.toInt()
                }
                30 -> {
                    rawCorrect = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xBFFFFFFF.toInt()
                }
                31 -> {
                    rawAnswer = nullableAnyAdapter.fromJson(reader)
                    // 0x7FFFFFFF clears bit 31, the sign bit, for property 31, the last one mask0
                    // can hold.
                    mask0 = mask0 and 0x7FFFFFFF
                }
                32 -> {
                    // Property 32 overflows into mask1, so bit numbering restarts at 0: index i
                    // from here on uses bit i minus 32.
                    rawAns = nullableAnyAdapter.fromJson(reader)
                    mask1 = mask1 and 0x1.inv()
                }
                33 -> {
                    rawRightAnswer = nullableAnyAdapter.fromJson(reader)
                    mask1 = mask1 and 0x2.inv()
                }
                34 -> {
                    rawRightOption = nullableAnyAdapter.fromJson(reader)
                    mask1 = mask1 and 0x4.inv()
                }
                35 -> {
                    rawCorrectOpt = nullableAnyAdapter.fromJson(reader)
                    mask1 = mask1 and 0x8.inv()
                }
                36 -> {
                    // The explanation key fills rawExplanation and solution fills rawSolution;
                    // this adapter does not merge these aliases.
                    rawExplanation = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x10.inv()
                }
                37 -> {
                    explanationHi = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x20.inv()
                }
                38 -> {
                    explanationImg = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x40.inv()
                }
                39 -> {
                    rawSolution = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x80.inv()
                }
                40 -> {
                    rawSolutionHi = nullableStringAdapter.fromJson(reader)
                    // Bit 8 is the highest mask1 bit in use, which matches 0xFFFFFE00 in the check
                    // below.
                    mask1 = mask1 and 0x100.inv()
                }
            }
        }
        // Consumes the closing brace so the reader is left after this object for the caller.
        reader.endObject()
        // 0x3 is mask0 with only the id and qno bits left, and 0xFFFFFE00 is mask1 with bits 0 to
        // 8 cleared, so this holds only when all 39 defaulted keys were present. Example: a body
        // with just id, qno, title and option_a to option_d leaves mask0 at 0xFFEDB7FB, so the
        // fallback below is taken.
        if (mask0 == 0x3 && mask1 == 0xFFFFFE00.toInt()) {
            // Every defaulted field was present, so the primary constructor is used directly
            return AttemptQuestion(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                qno = qno ?: throw Util.missingProperty("qno", "qno", reader),
                title = title!!,
                titleHi = titleHi,
                description = description,
                descriptionHi = descriptionHi,
                titleImg = titleImg,
                descImg = descImg,
                sectionIndex = sectionIndex,
                sectionName = sectionName,
                userResponse = userResponse,
                optionA = optionA!!,
                optionAHi = optionAHi,
                optionAImg = optionAImg,
                optionB = optionB!!,
                optionBHi = optionBHi,
                optionBImg = optionBImg,
                optionC = optionC!!,
                optionCHi = optionCHi,
                optionCImg = optionCImg,
                optionD = optionD!!,
                optionDHi = optionDHi,
                optionDImg = optionDImg,
                optionE = optionE,
                optionEHi = optionEHi,
                optionEImg = optionEImg,
                rawCorrectAnswer = rawCorrectAnswer,
                rawTrueOption = rawTrueOption,
                rawTrueAnswer = rawTrueAnswer,
                rawCorrectOption = rawCorrectOption,
                rawCorrect = rawCorrect,
                rawAnswer = rawAnswer,
                rawAns = rawAns,
                rawRightAnswer = rawRightAnswer,
                rawRightOption = rawRightOption,
                rawCorrectOpt = rawCorrectOpt,
                rawExplanation = rawExplanation,
                explanationHi = explanationHi,
                explanationImg = explanationImg,
                rawSolution = rawSolution,
                rawSolutionHi = rawSolutionHi
            )
        }

        // Some defaulted fields were absent: use the synthetic defaults constructor with the presence masks
        var localConstructor = constructorRef
        // The lookup runs once per adapter and later calls reuse constructorRef. Its parameters
        // are the 41 property types in declaration order, then two Int masks and the marker type
        // that Kotlin adds for constructors with default arguments.
        if (localConstructor == null) {
            // The types must match the model's constructor exactly, primitive long and int for id
            // and qno and boxed Int for sectionIndex, or getDeclaredConstructor throws
            // NoSuchMethodException.
            localConstructor = AttemptQuestion::class.java.getDeclaredConstructor(
                Long::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaObjectType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Any::class.java,
                Any::class.java,
                Any::class.java,
                Any::class.java,
                Any::class.java,
                Any::class.java,
                Any::class.java,
                Any::class.java,
                Any::class.java,
                Any::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        }
        // Absent properties are passed as null with their mask bit still set, and the constructor
        // substitutes the declared default for each set bit. The trailing null fills the marker
        // parameter. id and qno are checked first, so a missing one fails with missingProperty
        // rather than a reflection error.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            qno ?: throw Util.missingProperty("qno", "qno", reader),
            title,
            titleHi,
            description,
            descriptionHi,
            titleImg,
            descImg,
            sectionIndex,
            sectionName,
            userResponse,
            optionA,
            optionAHi,
            optionAImg,
            optionB,
            optionBHi,
            optionBImg,
            optionC,
            optionCHi,
            optionCImg,
            optionD,
            optionDHi,
            optionDImg,
            optionE,
            optionEHi,
            optionEImg,
            rawCorrectAnswer,
            rawTrueOption,
            rawTrueAnswer,
            rawCorrectOption,
            rawCorrect,
            rawAnswer,
            rawAns,
            rawRightAnswer,
            rawRightOption,
            rawCorrectOpt,
            rawExplanation,
            explanationHi,
            explanationImg,
            rawSolution,
            rawSolutionHi,
            mask0,
            mask1,
            null
        )
    }

    /**
     * Writes every property under the same key fromJson reads, including all ten answer aliases
     * separately. Whether null properties appear in the output depends on the writer's
     * serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: AttemptQuestion?) {
        // A null value is rejected rather than written as JSON null; wrapping the adapter with
        // nullSafe handles that case before this method runs.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the options table order, not in any order the object was read in.
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("qno")
        intAdapter.toJson(writer, value_.qno)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("title_hi")
        nullableStringAdapter.toJson(writer, value_.titleHi)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("description_hi")
        nullableStringAdapter.toJson(writer, value_.descriptionHi)
        writer.name("title_img")
        nullableStringAdapter.toJson(writer, value_.titleImg)
        writer.name("desc_img")
        nullableStringAdapter.toJson(writer, value_.descImg)
        writer.name("section_index")
        nullableIntAdapter.toJson(writer, value_.sectionIndex)
        writer.name("section_name")
        nullableStringAdapter.toJson(writer, value_.sectionName)
        writer.name("user_response")
        nullableStringAdapter.toJson(writer, value_.userResponse)
        writer.name("option_a")
        // option_a to option_d go through stringAdapter because the model holds them as non-null.
        stringAdapter.toJson(writer, value_.optionA)
        writer.name("option_a_hi")
        nullableStringAdapter.toJson(writer, value_.optionAHi)
        writer.name("option_a_img")
        nullableStringAdapter.toJson(writer, value_.optionAImg)
        writer.name("option_b")
        stringAdapter.toJson(writer, value_.optionB)
        writer.name("option_b_hi")
        nullableStringAdapter.toJson(writer, value_.optionBHi)
        writer.name("option_b_img")
        nullableStringAdapter.toJson(writer, value_.optionBImg)
        writer.name("option_c")
        stringAdapter.toJson(writer, value_.optionC)
        writer.name("option_c_hi")
        nullableStringAdapter.toJson(writer, value_.optionCHi)
        writer.name("option_c_img")
        nullableStringAdapter.toJson(writer, value_.optionCImg)
        writer.name("option_d")
        stringAdapter.toJson(writer, value_.optionD)
        writer.name("option_d_hi")
        nullableStringAdapter.toJson(writer, value_.optionDHi)
        writer.name("option_d_img")
        nullableStringAdapter.toJson(writer, value_.optionDImg)
        writer.name("option_e")
        nullableStringAdapter.toJson(writer, value_.optionE)
        writer.name("option_e_hi")
        nullableStringAdapter.toJson(writer, value_.optionEHi)
        writer.name("option_e_img")
        nullableStringAdapter.toJson(writer, value_.optionEImg)
        writer.name("correct_answer")
        // The raw answer fields are written back in whatever shape they hold, such as number,
        // string, list or map, through the object adapter. A number read as 2.0 is written as 2.0.
        nullableAnyAdapter.toJson(writer, value_.rawCorrectAnswer)
        writer.name("true_option")
        nullableAnyAdapter.toJson(writer, value_.rawTrueOption)
        writer.name("true_answer")
        nullableAnyAdapter.toJson(writer, value_.rawTrueAnswer)
        writer.name("correct_option")
        nullableAnyAdapter.toJson(writer, value_.rawCorrectOption)
        writer.name("correct")
        nullableAnyAdapter.toJson(writer, value_.rawCorrect)
        writer.name("answer")
        nullableAnyAdapter.toJson(writer, value_.rawAnswer)
        writer.name("ans")
        nullableAnyAdapter.toJson(writer, value_.rawAns)
        writer.name("right_answer")
        nullableAnyAdapter.toJson(writer, value_.rawRightAnswer)
        writer.name("right_option")
        nullableAnyAdapter.toJson(writer, value_.rawRightOption)
        writer.name("correct_opt")
        nullableAnyAdapter.toJson(writer, value_.rawCorrectOpt)
        writer.name("explanation")
        nullableStringAdapter.toJson(writer, value_.rawExplanation)
        writer.name("explanation_hi")
        nullableStringAdapter.toJson(writer, value_.explanationHi)
        writer.name("explanation_img")
        nullableStringAdapter.toJson(writer, value_.explanationImg)
        writer.name("solution")
        nullableStringAdapter.toJson(writer, value_.rawSolution)
        writer.name("solution_hi")
        nullableStringAdapter.toJson(writer, value_.rawSolutionHi)
        // Reached only after all 41 names are written; a throw from any delegate leaves the writer
        // inside an open object.
        writer.endObject()
    }
}
