/*
 * Converts between JSON objects and SeriesItem, mapping snake_case keys such as term_img and
 * test_count to the Kotlin properties. fromJson reads keys in any order into local variables
 * through shared child adapters, one per value type. For each defaulted property it sees, it
 * clears that property's bit in mask0. After the object closes, it calls the normal constructor if
 * every defaulted property arrived. Otherwise it calls the synthetic default-argument constructor,
 * found once by reflection and cached in constructorRef, so the class's own defaults fill the
 * gaps. toJson writes all sixteen keys in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "unused", "ClassName", "REDUNDANT_PROJECTION", "RedundantExplicitType", "LocalVariableName")
public class SeriesItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SeriesItem>() {
  /**
   * Key order sets the indices that selectName returns, so index n here matches branch n in
   * fromJson and bit n in mask0; inserting or reordering a key shifts all three.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "slug", "description",
      "term_img", "test_count", "completed_tests", "remaining_tests", "progress_percent", "price",
      "regular_price", "sale_price", "has_access", "purchase_count", "tests_url", "tests")

  /**
   * Each child adapter is fetched from moshi once, when the adapter is built, and is reused for
   * every read and write.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  /**
   * Used for description, term_img and tests_url, where a JSON null is accepted and stored as null
   * instead of throwing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "description")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "testCount")

  /**
   * Untyped values go to Moshi's built-in Object adapter, which yields a String, Boolean, Double,
   * List, Map or null depending on the JSON, so a number such as 45 arrives as 45.0.
   */
  private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
      "rawProgressPercent")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "hasAccess")

  private val listOfTestItemAdapter: JsonAdapter<List<TestItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TestItem::class.java), emptySet(),
      "tests")

  /**
   * Cached default-argument constructor; Volatile makes a constructor stored by one thread visible
   * to others, and a race between threads only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<SeriesItem>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("SeriesItem").append(')') }

  /**
   * Throws if id or name is absent, or if any non-nullable key holds a JSON null; keys not in
   * options are skipped, and a repeated key keeps its last value.
   */
  override fun fromJson(reader: JsonReader): SeriesItem {
    var id: Long? = null
    var name: String? = null
    var slug: String? = null
    var description: String? = null
    var termImg: String? = null
    var testCount: Int? = 0
    var completedTests: Int? = 0
    var remainingTests: Int? = 0
    var rawProgressPercent: Any? = null
    var rawPrice: Any? = null
    var rawRegularPrice: Any? = null
    var rawSalePrice: Any? = null
    var hasAccess: Boolean? = false
    var purchaseCount: Int? = 0
    var testsUrl: String? = null
    var tests: List<TestItem>? = null
    // All bits start set; bit n stays set for each defaulted property that never appeared, which
    // tells the synthetic constructor to use that default. Bits 0 and 1 are never cleared, since
    // id and name are required and checked separately.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // id and name clear no mask bit; a JSON null throws here, while a missing key throws
            // only after the object ends.
            id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
            name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                reader)
        }

        2 -> {
            slug = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("slug", "slug",
                reader)
            mask0 = mask0 and (1 shl 2).inv()
        }

        3 -> {
            // A JSON null still clears the bit, so an explicit null overrides the declared
            // default, unlike an absent key.
            description = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 3).inv()
        }

        4 -> {
            termImg = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 4).inv()
        }

        5 -> {
            testCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("testCount",
                "test_count", reader)
            mask0 = mask0 and (1 shl 5).inv()
        }

        6 -> {
            completedTests = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("completedTests",
                "completed_tests", reader)
            mask0 = mask0 and (1 shl 6).inv()
        }

        7 -> {
            remainingTests = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("remainingTests",
                "remaining_tests", reader)
            mask0 = mask0 and (1 shl 7).inv()
        }

        8 -> {
            rawProgressPercent = nullableAnyAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 8).inv()
        }

        9 -> {
            rawPrice = nullableAnyAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 9).inv()
        }

        10 -> {
            rawRegularPrice = nullableAnyAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 10).inv()
        }

        11 -> {
            rawSalePrice = nullableAnyAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 11).inv()
        }

        12 -> {
            hasAccess = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasAccess",
                "has_access", reader)
            mask0 = mask0 and (1 shl 12).inv()
        }

        13 -> {
            purchaseCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("purchaseCount",
                "purchase_count", reader)
            mask0 = mask0 and (1 shl 13).inv()
        }

        14 -> {
            testsUrl = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 14).inv()
        }

        15 -> {
            tests = listOfTestItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tests",
                "tests", reader)
            mask0 = mask0 and (1 shl 15).inv()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffff0003 has bits 0, 1 and 16-31 set and bits 2-15 clear, so it matches only when all
    // fourteen defaulted keys appeared. Example: JSON with just id, name and slug leaves mask0 at
    // 0xfffffffb, which fails the test and takes the reflective path.
    @Suppress("UNCHECKED_CAST")
    if (mask0 == 0xffff0003.toInt()) {
        // All parameters with defaults are set, invoke the constructor directly
        run {
            // The !! calls cannot fail here, because a clear bit means that key's branch ran and
            // stored a non-null value.
            return SeriesItem(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                slug = slug!!,
                description = description,
                termImg = termImg,
                testCount = testCount!!,
                completedTests = completedTests!!,
                remainingTests = remainingTests!!,
                rawProgressPercent = rawProgressPercent,
                rawPrice = rawPrice,
                rawRegularPrice = rawRegularPrice,
                rawSalePrice = rawSalePrice,
                hasAccess = hasAccess!!,
                purchaseCount = purchaseCount!!,
                testsUrl = testsUrl,
                tests = tests!!
            )
        }
    }
    // The parameter list mirrors the synthetic constructor Kotlin emits for default arguments: the
    // sixteen properties in declaration order, then the Int mask and a DefaultConstructorMarker
    // slot. If SeriesItem's constructor changes and this list no longer matches,
    // getDeclaredConstructor throws NoSuchMethodException.
    @Suppress("UNCHECKED_CAST")
    var localConstructor: Constructor<SeriesItem> =
 constructorRef ?:
        SeriesItem::class.java.getDeclaredConstructor(
            Long::class.javaPrimitiveType,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Any::class.java,
            Any::class.java,
            Any::class.java,
            Any::class.java,
            Boolean::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            String::class.java,
            List::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
    // For each property whose bit is still set, the synthetic constructor ignores the passed value
    // and uses SeriesItem's default; the marker argument is always null.
    return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        name ?: throw Util.missingProperty("name", "name", reader),
        slug,
        description,
        termImg,
        testCount,
        completedTests,
        remainingTests,
        rawProgressPercent,
        rawPrice,
        rawRegularPrice,
        rawSalePrice,
        hasAccess,
        purchaseCount,
        testsUrl,
        tests,
        mask0,
        /* DefaultConstructorMarker */ null
    )
  }

  /**
   * Writes the same sixteen key names that fromJson reads; a null item throws unless this adapter
   * is wrapped with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: SeriesItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("slug")
    stringAdapter.toJson(writer, value_.slug)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("term_img")
    nullableStringAdapter.toJson(writer, value_.termImg)
    writer.name("test_count")
    intAdapter.toJson(writer, value_.testCount)
    writer.name("completed_tests")
    intAdapter.toJson(writer, value_.completedTests)
    writer.name("remaining_tests")
    intAdapter.toJson(writer, value_.remainingTests)
    writer.name("progress_percent")
    nullableAnyAdapter.toJson(writer, value_.rawProgressPercent)
    writer.name("price")
    nullableAnyAdapter.toJson(writer, value_.rawPrice)
    writer.name("regular_price")
    nullableAnyAdapter.toJson(writer, value_.rawRegularPrice)
    writer.name("sale_price")
    nullableAnyAdapter.toJson(writer, value_.rawSalePrice)
    writer.name("has_access")
    booleanAdapter.toJson(writer, value_.hasAccess)
    writer.name("purchase_count")
    intAdapter.toJson(writer, value_.purchaseCount)
    writer.name("tests_url")
    nullableStringAdapter.toJson(writer, value_.testsUrl)
    writer.name("tests")
    listOfTestItemAdapter.toJson(writer, value_.tests)
    writer.endObject()
  }
}
