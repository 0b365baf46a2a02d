/*
 * Converts between a JSON object with snake_case keys and a OneLinerItem using Moshi's
 * name-matching reader and writer. fromJson matches each key against a fixed option table and
 * decodes its value with one of the delegate adapters built in the constructor. It also records in
 * a bit mask which defaulted properties were seen. When every defaulted property was present it
 * calls the plain constructor; otherwise it looks up the Kotlin synthetic defaults constructor
 * once and caches it in a volatile field shared by all calls. toJson writes every property back
 * out under the same keys.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The Moshi instance is only a constructor parameter, used to resolve the delegate adapters below,
 * and is not stored.
 */
class OneLinerItemJsonAdapter(moshi: Moshi) :
        JsonAdapter<OneLinerItem>() {

    /**
     * Position in this table is the number selectName returns, so each entry's index must match
     * its branch in fromJson: "id" is 0, "post_type" is 1, and so on up to "questions" at 31.
     * Inserting or reordering a key without renumbering the branches would decode values into the
     * wrong property. Some keys differ from property names; for example, "question" fills
     * rawQuestion and "questions" fills rawQuestions.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "post_type",
        "title",
        "title_hi",
        "title_en",
        "content",
        "content_html",
        "excerpt",
        "permalink",
        "cover_image",
        "date",
        "terms",
        "subject",
        "topic",
        "exam",
        "question",
        "question_hi",
        "question_en",
        "answer",
        "answer_hi",
        "answer_en",
        "explanation",
        "explanation_hi",
        "explanation_en",
        "tag",
        "view_count",
        "read",
        "total_questions",
        "progress_percent",
        "is_bookmarked",
        "is_mastered",
        "questions"
    )

    /**
     * Primitive delegates are requested through javaPrimitiveType. Each delegate is shared by
     * every property of its type, whatever name string is passed in the lookup.
     */
    private val longAdapter: JsonAdapter<Long> =
            moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "id")

    /**
     * This non-null String delegate is shared by postType, title and tag. A JSON null read through
     * it yields null, which the branches in fromJson turn into an exception.
     */
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "postType")

    /**
     * This nullable String delegate serves all optional text fields; a JSON null just leaves the
     * property null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "titleHi")

    private val nullableOneLinerTermsAdapter: JsonAdapter<OneLinerTerms?> =
            moshi.adapter(OneLinerTerms::class.java, emptySet(), "terms")

    /**
     * One delegate decodes the question, answer and explanation objects into BilingualText, and
     * each of those may be null.
     */
    private val nullableBilingualTextAdapter: JsonAdapter<BilingualText?> =
            moshi.adapter(BilingualText::class.java, emptySet(), "rawQuestion")

    /**
     * intAdapter and booleanAdapter serve the counter and flag properties, and fromJson rejects a
     * JSON null for every one of them.
     */
    private val intAdapter: JsonAdapter<Int> =
            moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "viewCount")

    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "read")

    /**
     * Built from a parameterized List<OneLinerQuestion> type, so elements decode as
     * OneLinerQuestion rather than as untyped maps.
     */
    private val nullableListOfOneLinerQuestionAdapter: JsonAdapter<List<OneLinerQuestion>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                    OneLinerQuestion::class.java), emptySet(), "rawQuestions")

    /**
     * Holds the synthetic defaults constructor after its first reflective lookup; volatile makes a
     * value written by one thread visible to others. Two racing threads may each look it up, and
     * each then stores the same declared constructor.
     */
    @Volatile
    private var constructorRef: Constructor<OneLinerItem>? = null

    /**
     * The capacity 34 equals the result's length: 21 characters for "GeneratedJsonAdapter(", 12
     * for "OneLinerItem" and 1 for ")".
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("OneLinerItem").append(')') }

    /**
     * Reads exactly one JSON object. It throws through Util when a non-null property holds JSON
     * null or when id is absent.
     */
    override fun fromJson(reader: JsonReader): OneLinerItem {
        // A bit of mask0 is cleared for each defaulted property present in the JSON;
        // set bits tell the synthetic constructor to use the default value.
        var mask0 = -1
        // Every local starts as null or as a placeholder. A placeholder is passed on only while
        // its mask bit is still set, and the constructor then replaces it with the declared
        // default.
        var id: Long? = null
        var postType: String? = null
        var title: String? = null
        var titleHi: String? = null
        var titleEn: String? = null
        var content: String? = null
        var contentHtml: String? = null
        var excerpt: String? = null
        var permalink: String? = null
        var coverImage: String? = null
        var date: String? = null
        var terms: OneLinerTerms? = null
        var subject: String? = null
        var topic: String? = null
        var exam: String? = null
        var rawQuestion: BilingualText? = null
        var questionHi: String? = null
        var questionEn: String? = null
        var rawAnswer: BilingualText? = null
        var answerHi: String? = null
        var answerEn: String? = null
        var rawExplanation: BilingualText? = null
        var explanationHi: String? = null
        var explanationEn: String? = null
        var tag: String? = null
        // The 0 and false starting values let these primitive parameters be unboxed by reflection
        // even when the key never appeared; passing null for a primitive parameter through
        // newInstance would throw.
        var viewCount: Int? = 0
        var read: Boolean? = false
        var totalQuestions: Int? = 0
        var progressPercent: Int? = 0
        var isBookmarked: Boolean? = false
        var isMastered: Boolean? = false
        var rawQuestions: List<OneLinerQuestion>? = null
        // beginObject throws if the next token is not an object, so an array or scalar fails
        // before any field is read.
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1. A duplicate key enters the same branch again, so the last
            // value wins and the mask bit is cleared twice without effect.
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName leaves an unmatched name unconsumed, so both the name and its
                    // value must be skipped to leave the reader at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // id has no default and so clears no mask bit; its presence is checked only
                    // when the object is built.
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                }
                1 -> {
                    postType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("postType",
                            "post_type", reader)
                    // Each defaulted property clears the bit whose index equals its constructor
                    // parameter position. post_type is parameter 1, so 0xfffffffd clears bit 1;
                    // title then clears bit 2 with 0xfffffffb.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                            "title", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    // A JSON null still clears the bit. An explicit null therefore overrides any
                    // default with null, while an absent key keeps the default.
                    titleHi = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    titleEn = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    content = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    contentHtml = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    excerpt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    permalink = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    coverImage = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    date = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    terms = nullableOneLinerTermsAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    subject = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    topic = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    exam = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    rawQuestion = nullableBilingualTextAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                16 -> {
                    questionHi = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                17 -> {
                    questionEn = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }
                18 -> {
                    rawAnswer = nullableBilingualTextAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }
                19 -> {
                    answerHi = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }
                20 -> {
                    answerEn = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffefffff.toInt()
                }
                21 -> {
                    rawExplanation = nullableBilingualTextAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffdfffff.toInt()
                }
                22 -> {
                    explanationHi = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffbfffff.toInt()
                }
                23 -> {
                    explanationEn = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xff7fffff.toInt()
                }
                24 -> {
                    // tag is non-null but defaulted, so bit 24 is cleared only after a non-null
                    // string was read.
                    tag = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tag", "tag",
                            reader)
                    mask0 = mask0 and 0xfeffffff.toInt()
                }
                25 -> {
                    viewCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("viewCount",
                            "view_count", reader)
                    mask0 = mask0 and 0xfdffffff.toInt()
                }
                26 -> {
                    read = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("read",
                            "read", reader)
                    mask0 = mask0 and 0xfbffffff.toInt()
                }
                27 -> {
                    totalQuestions = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalQuestions",
                            "total_questions", reader)
                    mask0 = mask0 and 0xf7ffffff.toInt()
                }
                28 -> {
                    progressPercent = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("progressPercent",
                            "progress_percent", reader)
                    mask0 = mask0 and 0xefffffff.toInt()
                }
                29 -> {
                    isBookmarked = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isBookmarked",
                            "is_bookmarked", reader)
                    mask0 = mask0 and 0xdfffffff.toInt()
                }
                30 -> {
                    isMastered = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isMastered",
                            "is_mastered", reader)
                    mask0 = mask0 and 0xbfffffff.toInt()
                }
                31 -> {
                    rawQuestions = nullableListOfOneLinerQuestionAdapter.fromJson(reader)
                    // Bit 31 is the sign bit; 0x7fffffff already fits in an Int, so no toInt
                    // conversion is needed.
                    mask0 = mask0 and 0x7fffffff
                }
            }
        }
        // The loop has consumed every name and value, so endObject only has the closing brace left
        // to consume.
        reader.endObject()
        // Bit 0 is never cleared by any branch, so mask0 equals 1 exactly when all 31 defaulted
        // keys were read, and every local then holds a decoded value. An object with only id and
        // post_type leaves mask0 at 0xfffffffd, so the else branch runs.
        if (mask0 == 1.toInt()) {
            // The non-null assertions hold here because each asserted local was given a non-null
            // value in the branch that cleared its bit.
            return OneLinerItem(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                postType = postType!!,
                title = title!!,
                titleHi = titleHi,
                titleEn = titleEn,
                content = content,
                contentHtml = contentHtml,
                excerpt = excerpt,
                permalink = permalink,
                coverImage = coverImage,
                date = date,
                terms = terms,
                subject = subject,
                topic = topic,
                exam = exam,
                rawQuestion = rawQuestion,
                questionHi = questionHi,
                questionEn = questionEn,
                rawAnswer = rawAnswer,
                answerHi = answerHi,
                answerEn = answerEn,
                rawExplanation = rawExplanation,
                explanationHi = explanationHi,
                explanationEn = explanationEn,
                tag = tag!!,
                viewCount = viewCount!!,
                read = read!!,
                totalQuestions = totalQuestions!!,
                progressPercent = progressPercent!!,
                isBookmarked = isBookmarked!!,
                isMastered = isMastered!!,
                rawQuestions = rawQuestions
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            var localConstructor: Constructor<OneLinerItem>? = this.constructorRef
            if (localConstructor == null) {
                // The parameter list mirrors the Kotlin defaults constructor: the 32 property
                // types in declaration order, then one Int mask, then the marker class.
                // getDeclaredConstructor throws NoSuchMethodException if OneLinerItem's
                // constructor does not have this shape, so any change to the model's properties
                // must be matched here and in the argument list below.
                localConstructor = OneLinerItem::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                        String::class.java, String::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, OneLinerTerms::class.java, String::class.java,
                        String::class.java, String::class.java, BilingualText::class.java, String::class.java,
                        String::class.java, BilingualText::class.java, String::class.java, String::class.java,
                        BilingualText::class.java, String::class.java, String::class.java, String::class.java,
                        Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                        List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                // Cached so later partial objects skip the reflective lookup.
                this.constructorRef = localConstructor
            }
            // mask0 tells the constructor which parameters to replace with defaults, and the
            // trailing null fills the marker parameter. The id check runs while the arguments are
            // evaluated, so a missing id fails with a JSON error before reflection is reached.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                postType,
                title,
                titleHi,
                titleEn,
                content,
                contentHtml,
                excerpt,
                permalink,
                coverImage,
                date,
                terms,
                subject,
                topic,
                exam,
                rawQuestion,
                questionHi,
                questionEn,
                rawAnswer,
                answerHi,
                answerEn,
                rawExplanation,
                explanationHi,
                explanationEn,
                tag,
                viewCount,
                read,
                totalQuestions,
                progressPercent,
                isBookmarked,
                isMastered,
                rawQuestions,
                mask0,
                null
            )
        }
    }

    /**
     * Writes one JSON object with all 32 keys in option-table order. Nullable properties go
     * through their nullable delegates, and the writer's serializeNulls setting decides whether a
     * null value and its key appear.
     */
    override fun toJson(writer: JsonWriter, value_: OneLinerItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("post_type")
        stringAdapter.toJson(writer, value_.postType)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("title_hi")
        nullableStringAdapter.toJson(writer, value_.titleHi)
        writer.name("title_en")
        nullableStringAdapter.toJson(writer, value_.titleEn)
        writer.name("content")
        nullableStringAdapter.toJson(writer, value_.content)
        writer.name("content_html")
        nullableStringAdapter.toJson(writer, value_.contentHtml)
        writer.name("excerpt")
        nullableStringAdapter.toJson(writer, value_.excerpt)
        writer.name("permalink")
        nullableStringAdapter.toJson(writer, value_.permalink)
        writer.name("cover_image")
        nullableStringAdapter.toJson(writer, value_.coverImage)
        writer.name("date")
        nullableStringAdapter.toJson(writer, value_.date)
        writer.name("terms")
        nullableOneLinerTermsAdapter.toJson(writer, value_.terms)
        writer.name("subject")
        nullableStringAdapter.toJson(writer, value_.subject)
        writer.name("topic")
        nullableStringAdapter.toJson(writer, value_.topic)
        writer.name("exam")
        nullableStringAdapter.toJson(writer, value_.exam)
        // rawQuestion is written under "question", the key fromJson reads it from, keeping the two
        // methods symmetric.
        writer.name("question")
        nullableBilingualTextAdapter.toJson(writer, value_.rawQuestion)
        writer.name("question_hi")
        nullableStringAdapter.toJson(writer, value_.questionHi)
        writer.name("question_en")
        nullableStringAdapter.toJson(writer, value_.questionEn)
        writer.name("answer")
        nullableBilingualTextAdapter.toJson(writer, value_.rawAnswer)
        writer.name("answer_hi")
        nullableStringAdapter.toJson(writer, value_.answerHi)
        writer.name("answer_en")
        nullableStringAdapter.toJson(writer, value_.answerEn)
        writer.name("explanation")
        nullableBilingualTextAdapter.toJson(writer, value_.rawExplanation)
        writer.name("explanation_hi")
        nullableStringAdapter.toJson(writer, value_.explanationHi)
        writer.name("explanation_en")
        nullableStringAdapter.toJson(writer, value_.explanationEn)
        // tag goes through the non-null delegate, matching fromJson's rejection of a JSON null for
        // this key.
        writer.name("tag")
        stringAdapter.toJson(writer, value_.tag)
        writer.name("view_count")
        intAdapter.toJson(writer, value_.viewCount)
        writer.name("read")
        booleanAdapter.toJson(writer, value_.read)
        writer.name("total_questions")
        intAdapter.toJson(writer, value_.totalQuestions)
        writer.name("progress_percent")
        intAdapter.toJson(writer, value_.progressPercent)
        writer.name("is_bookmarked")
        booleanAdapter.toJson(writer, value_.isBookmarked)
        writer.name("is_mastered")
        booleanAdapter.toJson(writer, value_.isMastered)
        // rawQuestions goes under "questions", matching option index 31.
        writer.name("questions")
        nullableListOfOneLinerQuestionAdapter.toJson(writer, value_.rawQuestions)
        // endObject closes the object; every name call above is followed by exactly one value,
        // which the writer requires.
        writer.endObject()
    }
}
