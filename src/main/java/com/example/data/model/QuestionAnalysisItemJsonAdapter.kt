/*
 * Reads and writes QuestionAnalysisItem as a JSON object with Moshi, mapping 42 snake_case keys
 * onto its constructor parameters. fromJson walks the object once and keeps each value in a local
 * variable. A pair of bit masks records which keys appeared. When every key was present it calls
 * the constructor directly; otherwise it calls Kotlin's defaults constructor by reflection, so
 * missing keys take the class's declared defaults. toJson emits the same keys in the same order
 * from the item's properties, and the reflective constructor is looked up once and cached.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The Moshi instance is used only while constructing, to fetch the four shared value adapters. All
 * per-read state lives in local variables of fromJson, so the only mutable field is the cached
 * constructor.
 */
public class QuestionAnalysisItemJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<QuestionAnalysisItem>() {
  /**
   * The position of each name here is the index selectName returns, and the when branches and mask
   * bits in fromJson are keyed to those indices. Inserting or reordering a name shifts every later
   * index, so the branches, bit values and both constructor argument lists must move with it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("que_id", "id", "question_id",
      "qno", "title", "title_hi", "description", "description_hi", "title_img", "desc_img",
      "option_a", "option_a_hi", "option_a_img", "option_b", "option_b_hi", "option_b_img",
      "option_c", "option_c_hi", "option_c_img", "option_d", "option_d_hi", "option_d_img",
      "option_e", "option_e_hi", "option_e_img", "true_option", "response", "selected_option",
      "correct_answer", "answer", "ans", "correct", "right_answer", "is_answered", "is_correct",
      "explanation", "explanation_hi", "explanation_img", "solution", "solution_hi",
      "section_index", "section_name")

  /**
   * Shared by the three id keys; a JSON null reads as null rather than failing, which is why the
   * boxed Long type is requested.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "rawQueId")

  /**
   * Shared by qno and section_index. A JSON null yields null; a value this adapter cannot read as
   * an Int makes fromJson throw.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "rawQno")

  /**
   * Shared by every text, image and Hindi-variant key, of which there are 29 in total.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "rawTitle")

  /**
   * Reads the answer and flag keys with Moshi's untyped rules: objects become Maps, arrays become
   * Lists, and numbers become Doubles. For example, "true_option": 2 arrives as 2.0, and
   * "is_correct": true arrives as a Boolean.
   */
  private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
      "rawTrueOption")

  @Volatile
  private var constructorRef: Constructor<QuestionAnalysisItem>? = null

  /**
   * The 42 is only the builder's initial capacity.
   */
  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("QuestionAnalysisItem").append(')') }

  /**
   * Every local starts as null, so a key that is absent and a key that is present with JSON null
   * hold the same value here. Only the masks tell these two cases apart.
   */
  public override fun fromJson(reader: JsonReader): QuestionAnalysisItem {
    var rawQueId: Long? = null
    var rawId: Long? = null
    var rawQuestionId: Long? = null
    var rawQno: Int? = null
    var rawTitle: String? = null
    var titleHi: String? = null
    var description: String? = null
    var descriptionHi: String? = null
    var titleImg: String? = null
    var descImg: String? = null
    var rawOptionA: String? = null
    var optionAHi: String? = null
    var optionAImg: String? = null
    var rawOptionB: String? = null
    var optionBHi: String? = null
    var optionBImg: String? = null
    var rawOptionC: String? = null
    var optionCHi: String? = null
    var optionCImg: String? = null
    var rawOptionD: String? = null
    var optionDHi: String? = null
    var optionDImg: String? = null
    var optionE: String? = null
    var optionEHi: String? = null
    var optionEImg: String? = null
    var rawTrueOption: Any? = null
    var rawResponse: Any? = null
    var rawSelectedOption: Any? = null
    var rawCorrectAnswer: Any? = null
    var rawAnswer: Any? = null
    var rawAns: Any? = null
    var rawCorrect: Any? = null
    var rawRightAnswer: Any? = null
    var rawIsAnswered: Any? = null
    var rawIsCorrect: Any? = null
    var rawExplanation: String? = null
    var explanationHi: String? = null
    var explanationImg: String? = null
    var rawSolution: String? = null
    var rawSolutionHi: String? = null
    var sectionIndex: Int? = null
    var sectionName: String? = null
    // Each mask starts with all bits set; reading key index i clears bit i of mask0 for i below
    // 32, or bit i-32 of mask1 otherwise. The defaults constructor treats a set bit as "use the
    // declared default". A key given as explicit null clears its bit, so null is passed through
    // instead of the default.
    var mask0 = -1
    var mask1 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index of the matching name in options, or -1 for any other key. A
      // duplicate key simply overwrites the earlier local value, and its bit is already clear.
      when (reader.selectName(options)) {
        0 -> {
          // que_id
          rawQueId = nullableLongAdapter.fromJson(reader)
          // Bit value 1 << index: que_id is index 0, so 1; qno at index 3 uses 8; title at index 4
          // uses 16.
          mask0 = mask0 and (1.inv())
        }

        1 -> {
          // id
          rawId = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }

        2 -> {
          // question_id
          rawQuestionId = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }

        3 -> {
          // qno
          rawQno = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (8.inv())
        }

        4 -> {
          // title
          rawTitle = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (16.inv())
        }

        5 -> {
          // title_hi
          titleHi = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (32.inv())
        }

        6 -> {
          // description
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (64.inv())
        }

        7 -> {
          // description_hi
          descriptionHi = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (128.inv())
        }

        8 -> {
          // title_img
          titleImg = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (256.inv())
        }

        9 -> {
          // desc_img
          descImg = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (512.inv())
        }

        10 -> {
          // option_a
          rawOptionA = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1024.inv())
        }

        11 -> {
          // option_a_hi
          optionAHi = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (2048.inv())
        }

        12 -> {
          // option_a_img
          optionAImg = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (4096.inv())
        }

        13 -> {
          // option_b
          rawOptionB = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (8192.inv())
        }

        14 -> {
          // option_b_hi
          optionBHi = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (16384.inv())
        }

        15 -> {
          // option_b_img
          optionBImg = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (32768.inv())
        }

        16 -> {
          // option_c
          rawOptionC = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (65536.inv())
        }

        17 -> {
          // option_c_hi
          optionCHi = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (131072.inv())
        }

        18 -> {
          // option_c_img
          optionCImg = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (262144.inv())
        }

        19 -> {
          // option_d
          rawOptionD = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (524288.inv())
        }

        20 -> {
          // option_d_hi
          optionDHi = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1048576.inv())
        }

        21 -> {
          // option_d_img
          optionDImg = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (2097152.inv())
        }

        22 -> {
          // option_e
          optionE = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (4194304.inv())
        }

        23 -> {
          // option_e_hi
          optionEHi = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (8388608.inv())
        }

        24 -> {
          // option_e_img
          optionEImg = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (16777216.inv())
        }

        25 -> {
          // true_option
          rawTrueOption = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and (33554432.inv())
        }

        26 -> {
          // response
          rawResponse = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and (67108864.inv())
        }

        27 -> {
          // selected_option
          rawSelectedOption = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and (134217728.inv())
        }

        28 -> {
          // correct_answer
          rawCorrectAnswer = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and (268435456.inv())
        }

        29 -> {
          // answer
          rawAnswer = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and (536870912.inv())
        }

        30 -> {
          // ans
          rawAns = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and (1073741824.inv())
        }

        31 -> {
          // correct
          rawCorrect = nullableAnyAdapter.fromJson(reader)
          // Index 31 is the sign bit, so its mask value is Int.MIN_VALUE rather than a positive
          // power of two.
          mask0 = mask0 and (Int.MIN_VALUE.inv())
        }

        32 -> {
          // right_answer
          rawRightAnswer = nullableAnyAdapter.fromJson(reader)
          // From index 32 on, bits restart at 1 in mask1. right_answer is index 32, so it uses bit
          // 0 of mask1.
          mask1 = mask1 and (1.inv())
        }

        33 -> {
          // is_answered
          rawIsAnswered = nullableAnyAdapter.fromJson(reader)
          mask1 = mask1 and (2.inv())
        }

        34 -> {
          // is_correct
          rawIsCorrect = nullableAnyAdapter.fromJson(reader)
          mask1 = mask1 and (4.inv())
        }

        35 -> {
          // explanation
          rawExplanation = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (8.inv())
        }

        36 -> {
          // explanation_hi
          explanationHi = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (16.inv())
        }

        37 -> {
          // explanation_img
          explanationImg = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (32.inv())
        }

        38 -> {
          // solution
          rawSolution = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (64.inv())
        }

        39 -> {
          // solution_hi
          rawSolutionHi = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (128.inv())
        }

        40 -> {
          // section_index
          sectionIndex = nullableIntAdapter.fromJson(reader)
          mask1 = mask1 and (256.inv())
        }

        41 -> {
          // section_name
          sectionName = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (512.inv())
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys and their whole values, nested objects included, are discarded, so extra
          // server fields do not break parsing.
          reader.skipValue()
        }
      }
    }
    // This fails if the reader is not at the end of the object, but the loop above only exits once
    // hasNext is false.
    reader.endObject()
    // mask0 == 0 means all 32 low-index keys appeared. mask1 has only 10 meaningful bits, so with
    // all ten cleared it equals 0xfffffc00, with the unused upper 22 bits still set. Example: JSON
    // without "qno" leaves mask0 = 8, so this test fails and the reflective branch runs. An empty
    // object leaves both masks at -1, and every parameter takes its default.
    return if (mask0 == 0 && mask1 == 0xfffffc00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      QuestionAnalysisItem(
          rawQueId = rawQueId,
          rawId = rawId,
          rawQuestionId = rawQuestionId,
          rawQno = rawQno,
          rawTitle = rawTitle,
          titleHi = titleHi,
          description = description,
          descriptionHi = descriptionHi,
          titleImg = titleImg,
          descImg = descImg,
          rawOptionA = rawOptionA,
          optionAHi = optionAHi,
          optionAImg = optionAImg,
          rawOptionB = rawOptionB,
          optionBHi = optionBHi,
          optionBImg = optionBImg,
          rawOptionC = rawOptionC,
          optionCHi = optionCHi,
          optionCImg = optionCImg,
          rawOptionD = rawOptionD,
          optionDHi = optionDHi,
          optionDImg = optionDImg,
          optionE = optionE,
          optionEHi = optionEHi,
          optionEImg = optionEImg,
          rawTrueOption = rawTrueOption,
          rawResponse = rawResponse,
          rawSelectedOption = rawSelectedOption,
          rawCorrectAnswer = rawCorrectAnswer,
          rawAnswer = rawAnswer,
          rawAns = rawAns,
          rawCorrect = rawCorrect,
          rawRightAnswer = rawRightAnswer,
          rawIsAnswered = rawIsAnswered,
          rawIsCorrect = rawIsCorrect,
          rawExplanation = rawExplanation,
          explanationHi = explanationHi,
          explanationImg = explanationImg,
          rawSolution = rawSolution,
          rawSolutionHi = rawSolutionHi,
          sectionIndex = sectionIndex,
          sectionName = sectionName
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<QuestionAnalysisItem> = this.constructorRef ?:
          QuestionAnalysisItem::class.java.getDeclaredConstructor(Long::class.javaObjectType,
          Long::class.javaObjectType, Long::class.javaObjectType, Int::class.javaObjectType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Any::class.java, Any::class.java, Any::class.java,
          Any::class.java, Any::class.java, Any::class.java, Any::class.java, Any::class.java,
          Any::class.java, Any::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, Int::class.javaObjectType,
          String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // Storing after the lookup means later reads with missing keys skip
          // getDeclaredConstructor. The parameter type list above must match the class's
          // parameters exactly, followed by one primitive int per 32 parameters and the marker
          // type; otherwise the lookup throws NoSuchMethodException.
          this.constructorRef = it
        }
      // Arguments follow the same order as the type list, then mask0 and mask1 in that order, then
      // null for the marker parameter. A null passed where a default is selected by its bit is
      // ignored. Exceptions thrown while constructing arrive wrapped in InvocationTargetException.
      localConstructor.newInstance(
          rawQueId,
          rawId,
          rawQuestionId,
          rawQno,
          rawTitle,
          titleHi,
          description,
          descriptionHi,
          titleImg,
          descImg,
          rawOptionA,
          optionAHi,
          optionAImg,
          rawOptionB,
          optionBHi,
          optionBImg,
          rawOptionC,
          optionCHi,
          optionCImg,
          rawOptionD,
          optionDHi,
          optionDImg,
          optionE,
          optionEHi,
          optionEImg,
          rawTrueOption,
          rawResponse,
          rawSelectedOption,
          rawCorrectAnswer,
          rawAnswer,
          rawAns,
          rawCorrect,
          rawRightAnswer,
          rawIsAnswered,
          rawIsCorrect,
          rawExplanation,
          explanationHi,
          explanationImg,
          rawSolution,
          rawSolutionHi,
          sectionIndex,
          sectionName,
          mask0,
          mask1,
          null
      )
    }
  }

  /**
   * Writes all 42 keys in the order of options, reading the properties that hold the parsed values
   * unchanged. Whether a null property actually appears as "key": null depends on the writer's
   * serializeNulls setting. When nulls are dropped, reading the output back leaves those bits set,
   * so defaults replace the nulls.
   */
  public override fun toJson(writer: JsonWriter, value_: QuestionAnalysisItem?) {
    if (value_ == null) {
      // A null item cannot be written as a JSON null here. Callers that need that must use the
      // nullSafe wrapper the message names.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Each name call must be followed by exactly one value write before the next name; every line
    // below keeps that pairing.
    writer.name("que_id")
    nullableLongAdapter.toJson(writer, value_.rawQueId)
    writer.name("id")
    nullableLongAdapter.toJson(writer, value_.rawId)
    writer.name("question_id")
    nullableLongAdapter.toJson(writer, value_.rawQuestionId)
    writer.name("qno")
    nullableIntAdapter.toJson(writer, value_.rawQno)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.rawTitle)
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
    writer.name("option_a")
    nullableStringAdapter.toJson(writer, value_.rawOptionA)
    writer.name("option_a_hi")
    nullableStringAdapter.toJson(writer, value_.optionAHi)
    writer.name("option_a_img")
    nullableStringAdapter.toJson(writer, value_.optionAImg)
    writer.name("option_b")
    nullableStringAdapter.toJson(writer, value_.rawOptionB)
    writer.name("option_b_hi")
    nullableStringAdapter.toJson(writer, value_.optionBHi)
    writer.name("option_b_img")
    nullableStringAdapter.toJson(writer, value_.optionBImg)
    writer.name("option_c")
    nullableStringAdapter.toJson(writer, value_.rawOptionC)
    writer.name("option_c_hi")
    nullableStringAdapter.toJson(writer, value_.optionCHi)
    writer.name("option_c_img")
    nullableStringAdapter.toJson(writer, value_.optionCImg)
    writer.name("option_d")
    nullableStringAdapter.toJson(writer, value_.rawOptionD)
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
    writer.name("true_option")
    // Untyped values are written back by their runtime type. A Double read as 2.0 is emitted as
    // 2.0, not 2, and a Map or List becomes a nested object or array.
    nullableAnyAdapter.toJson(writer, value_.rawTrueOption)
    writer.name("response")
    nullableAnyAdapter.toJson(writer, value_.rawResponse)
    writer.name("selected_option")
    nullableAnyAdapter.toJson(writer, value_.rawSelectedOption)
    writer.name("correct_answer")
    nullableAnyAdapter.toJson(writer, value_.rawCorrectAnswer)
    writer.name("answer")
    nullableAnyAdapter.toJson(writer, value_.rawAnswer)
    writer.name("ans")
    nullableAnyAdapter.toJson(writer, value_.rawAns)
    writer.name("correct")
    nullableAnyAdapter.toJson(writer, value_.rawCorrect)
    writer.name("right_answer")
    nullableAnyAdapter.toJson(writer, value_.rawRightAnswer)
    writer.name("is_answered")
    nullableAnyAdapter.toJson(writer, value_.rawIsAnswered)
    writer.name("is_correct")
    nullableAnyAdapter.toJson(writer, value_.rawIsCorrect)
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
    writer.name("section_index")
    nullableIntAdapter.toJson(writer, value_.sectionIndex)
    writer.name("section_name")
    nullableStringAdapter.toJson(writer, value_.sectionName)
    // Closes the object opened above; the writer rejects a close that does not match the open.
    writer.endObject()
  }
}
