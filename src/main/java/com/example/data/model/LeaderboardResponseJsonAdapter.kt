/*
 * Reads and writes LeaderboardResponse JSON by matching each of its twelve keys to a delegate
 * adapter that the Moshi instance supplies at construction. fromJson records in a bitmask which
 * keys appeared. When all twelve are present, it calls the primary constructor directly. Otherwise
 * it calls the Kotlin default-argument constructor, found by reflection and cached, so absent keys
 * get the data class defaults. toJson writes every stored property back under its JSON name and
 * never writes the computed leaderboard or currentUserRank.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LeaderboardResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LeaderboardResponse>() {

    /**
     * Option indexes 0 to 11 are the selectName results handled in fromJson. They also fix which
     * mask bit each key clears: index n clears bit 1 shl n. This order, the when branches and the
     * constructor parameter order must change together.
     */
    private val options = JsonReader.Options.of(
        "success",
        "test_id",
        "test_title",
        "total_students",
        "mode",
        "top_students",
        "leaderboard",
        "my_rank",
        "user_rank",
        "my_rank_in_top20",
        "tests",
        "message"
    )

    /**
     * The last argument is only the property name Moshi uses in error messages. One delegate
     * serves every property of its type; booleanAdapter also reads my_rank_in_top20.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "success")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "testId")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "testTitle")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "totalStudents")
    /**
     * This one list adapter reads and writes both top_students and leaderboard.
     */
    private val listOfLeaderboardEntryAdapter = moshi.adapter<List<LeaderboardEntry>>(
        Types.newParameterizedType(List::class.java, LeaderboardEntry::class.java),
        emptySet(),
        "topStudents"
    )
    private val nullableLeaderboardEntryAdapter: JsonAdapter<LeaderboardEntry?> = moshi.adapter(LeaderboardEntry::class.java, emptySet(), "myRank")
    private val listOfTestItemAdapter = moshi.adapter<List<TestItem>>(
        Types.newParameterizedType(List::class.java, TestItem::class.java),
        emptySet(),
        "tests"
    )

    /**
     * Holds the reflective default-argument constructor after its first lookup. It is volatile so
     * a reference stored by one thread is seen by others.
     */
    @Volatile
    private var constructorRef: Constructor<LeaderboardResponse>? = null

    override fun fromJson(reader: JsonReader): LeaderboardResponse {
        // These starting values are placeholders. For an absent key the mask bit stays set, and
        // the constructor substitutes the declared default.
        var success: Boolean? = false
        var testId: Long? = 0L
        var testTitle: String? = null
        var totalStudents: Int? = 0
        var mode: String? = null
        var topStudents: List<LeaderboardEntry>? = null
        var rawLeaderboard: List<LeaderboardEntry>? = null
        var myRank: LeaderboardEntry? = null
        var userRank: LeaderboardEntry? = null
        var myRankInTop20: Boolean? = false
        var tests: List<TestItem>? = null
        var message: String? = null

        // All 32 bits start set, and each key that is read clears its own bit. A bit still set in
        // the low 12 means that property was absent and takes its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not in options are consumed together with their values, so reading
                    // stays aligned on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    success = booleanAdapter.fromJson(reader)
                    // A JSON null for a non-null property fails here instead of falling back to
                    // the default. "success": null throws, while an absent success yields false.
                    if (success == null) throw Util.unexpectedNull("success", "success", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    testId = longAdapter.fromJson(reader)
                    if (testId == null) throw Util.unexpectedNull("testId", "test_id", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    // Nullable properties accept an explicit null and still clear their bit, so
                    // the null is stored as given.
                    testTitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    totalStudents = intAdapter.fromJson(reader)
                    if (totalStudents == null) throw Util.unexpectedNull("totalStudents", "total_students", reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    mode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    topStudents = listOfLeaderboardEntryAdapter.fromJson(reader)
                    if (topStudents == null) throw Util.unexpectedNull("topStudents", "top_students", reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    rawLeaderboard = listOfLeaderboardEntryAdapter.fromJson(reader)
                    if (rawLeaderboard == null) throw Util.unexpectedNull("rawLeaderboard", "leaderboard", reader)
                    mask0 = mask0 and 64.inv()
                }
                7 -> {
                    myRank = nullableLeaderboardEntryAdapter.fromJson(reader)
                    mask0 = mask0 and 128.inv()
                }
                8 -> {
                    userRank = nullableLeaderboardEntryAdapter.fromJson(reader)
                    mask0 = mask0 and 256.inv()
                }
                9 -> {
                    myRankInTop20 = booleanAdapter.fromJson(reader)
                    if (myRankInTop20 == null) throw Util.unexpectedNull("myRankInTop20", "my_rank_in_top20", reader)
                    mask0 = mask0 and 512.inv()
                }
                10 -> {
                    tests = listOfTestItemAdapter.fromJson(reader)
                    if (tests == null) throw Util.unexpectedNull("tests", "tests", reader)
                    mask0 = mask0 and 1024.inv()
                }
                11 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2048.inv()
                }
            }
        }
        reader.endObject()

        // Equals 0xFFFFF000 only when all twelve low bits were cleared, meaning every key was
        // present. The !! assertions cannot fail, because each non-null branch already threw on
        // null.
        if (mask0 == 0xFFFFF000.toInt()) {
            return LeaderboardResponse(
                success = success!!,
                testId = testId!!,
                testTitle = testTitle,
                totalStudents = totalStudents!!,
                mode = mode,
                topStudents = topStudents!!,
                rawLeaderboard = rawLeaderboard!!,
                myRank = myRank,
                userRank = userRank,
                myRankInTop20 = myRankInTop20!!,
                tests = tests!!,
                message = message
            )
        }

        // The parameter list mirrors the primary constructor, followed by an Int for the mask and
        // the marker type. This is the synthetic constructor Kotlin emits for default arguments.
        // Example: with only success and leaderboard present, mask0 is -1 with bits 0 and 6
        // cleared, giving 0xFFFFFFBE. topStudents and the other absent fields take their defaults,
        // so leaderboard falls back to rawLeaderboard.
        val localConstructor = constructorRef ?: LeaderboardResponse::class.java.getDeclaredConstructor(
            Boolean::class.java,
            Long::class.java,
            String::class.java,
            Int::class.java,
            String::class.java,
            List::class.java,
            List::class.java,
            LeaderboardEntry::class.java,
            LeaderboardEntry::class.java,
            Boolean::class.java,
            List::class.java,
            String::class.java,
            Int::class.java,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }

        // Absent non-null lists arrive here as null. Their set mask bits make the constructor
        // ignore them and use emptyList. The trailing null fills the marker slot.
        return localConstructor.newInstance(
            success,
            testId,
            testTitle,
            totalStudents,
            mode,
            topStudents,
            rawLeaderboard,
            myRank,
            userRank,
            myRankInTop20,
            tests,
            message,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: LeaderboardResponse?) {
        if (value == null) {
            // This adapter does not accept null itself; nullable values need the nullSafe wrapper
            // that the message names.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value.success)
        writer.name("test_id")
        longAdapter.toJson(writer, value.testId)
        writer.name("test_title")
        nullableStringAdapter.toJson(writer, value.testTitle)
        writer.name("total_students")
        intAdapter.toJson(writer, value.totalStudents)
        writer.name("mode")
        nullableStringAdapter.toJson(writer, value.mode)
        writer.name("top_students")
        // The two stored lists are written separately, so a round trip keeps top_students and
        // leaderboard distinct rather than writing the merged leaderboard view.
        listOfLeaderboardEntryAdapter.toJson(writer, value.topStudents)
        writer.name("leaderboard")
        listOfLeaderboardEntryAdapter.toJson(writer, value.rawLeaderboard)
        writer.name("my_rank")
        nullableLeaderboardEntryAdapter.toJson(writer, value.myRank)
        writer.name("user_rank")
        nullableLeaderboardEntryAdapter.toJson(writer, value.userRank)
        writer.name("my_rank_in_top20")
        booleanAdapter.toJson(writer, value.myRankInTop20)
        writer.name("tests")
        listOfTestItemAdapter.toJson(writer, value.tests)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value.message)
        writer.endObject()
    }

    /**
     * 41 is only the builder's starting capacity. The result is
     * GeneratedJsonAdapter(LeaderboardResponse).
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(")
        append("LeaderboardResponse")
        append(')')
    }
}
