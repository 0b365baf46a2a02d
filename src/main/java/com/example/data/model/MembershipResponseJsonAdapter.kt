/*
 * Converts a JSON object to a MembershipResponse and back with one Moshi adapter per property
 * type. fromJson matches each key against the options table and reads it with the adapter for its
 * type. It clears that key's bit in an int mask and skips unknown keys. If all seventeen keys
 * arrived, it calls the constructor directly. Otherwise it passes the mask to Kotlin's
 * default-arguments constructor, found once by reflection and cached in constructorRef, so absent
 * keys take the class defaults.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MembershipResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MembershipResponse>() {

    /**
     * The position of each name here is both the index selectName returns and the mask bit
     * fromJson clears for it, so reordering or inserting a name means changing the when branches
     * and the bit constants with it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "has_access",
            "has_pro_pass", "has_pass", "is_active", "active", "is_pro", "is_pro_pass", "plan",
            "plan_name", "status", "valid_until", "expires_at", "price", "description", "features",
            "message")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "success")

    /**
     * One adapter serves all seven flag-like keys; Moshi's Any adapter returns whatever JSON value
     * is present (boolean, number, string, list, map or null), so those properties keep the raw
     * value instead of forcing one type.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
            "rawHasAccess")

    private val nullableProPassPlanAdapter: JsonAdapter<ProPassPlan?> =
            moshi.adapter(ProPassPlan::class.java, emptySet(), "plan")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "planName")

    /**
     * Built from a parameterized List<String> type, so each element is read with the String
     * adapter.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "features")

    @Volatile
    private var constructorRef: Constructor<MembershipResponse>? = null

    override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("MembershipResponse")
            append(')')
        }

    /**
     * The starting values of the locals are only placeholders: a key that is never read keeps its
     * mask bit set, and the constructor then uses the property's default instead.
     */
    override fun fromJson(reader: JsonReader): MembershipResponse {
        var success: Boolean? = false
        var rawHasAccess: Any? = null
        var rawHasProPass: Any? = null
        var rawHasPass: Any? = null
        var rawIsActive: Any? = null
        var rawActive: Any? = null
        var rawIsPro: Any? = null
        var rawIsProPass: Any? = null
        var plan: ProPassPlan? = null
        var planName: String? = null
        var status: String? = null
        var validUntil: String? = null
        var expiresAt: String? = null
        var price: String? = null
        var description: String? = null
        var features: List<String>? = null
        var message: String? = null
        // All 32 bits set; bit i, counted from 0 in options order, is cleared once key i is read.
        // A repeated key overwrites the earlier value and clears the same bit again, so the last
        // occurrence wins.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
          when (reader.selectName(options)) {
              -1 -> {
                // Unknown name, skip it.
                reader.skipName()
                // Skipping both the name and the value leaves the reader at the next key, so extra
                // fields never fail the parse.
                reader.skipValue()
              }
              0 -> {
                // success
                success = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("success", "success", reader)
                // A JSON null for success has already thrown above, so bit 0 is cleared only after
                // a real boolean.
                mask0 = mask0 and 0xfffffffe.toInt()
              }
              1 -> {
                // rawHasAccess
                rawHasAccess = nullableAnyAdapter.fromJson(reader)
                // The raw keys clear their bit even for an explicit JSON null, so the null
                // replaces the default rather than counting as missing.
                mask0 = mask0 and 0xfffffffd.toInt()
              }
              2 -> {
                // rawHasProPass
                rawHasProPass = nullableAnyAdapter.fromJson(reader)
                mask0 = mask0 and 0xfffffffb.toInt()
              }
              3 -> {
                // rawHasPass
                rawHasPass = nullableAnyAdapter.fromJson(reader)
                mask0 = mask0 and 0xfffffff7.toInt()
              }
              4 -> {
                // rawIsActive
                rawIsActive = nullableAnyAdapter.fromJson(reader)
                mask0 = mask0 and 0xffffffef.toInt()
              }
              5 -> {
                // rawActive
                rawActive = nullableAnyAdapter.fromJson(reader)
                mask0 = mask0 and 0xffffffdf.toInt()
              }
              6 -> {
                // rawIsPro
                rawIsPro = nullableAnyAdapter.fromJson(reader)
                mask0 = mask0 and 0xffffffbf.toInt()
              }
              7 -> {
                // rawIsProPass
                rawIsProPass = nullableAnyAdapter.fromJson(reader)
                mask0 = mask0 and 0xffffff7f.toInt()
              }
              8 -> {
                // plan
                plan = nullableProPassPlanAdapter.fromJson(reader)
                mask0 = mask0 and 0xfffffeff.toInt()
              }
              9 -> {
                // planName
                planName = nullableStringAdapter.fromJson(reader)
                mask0 = mask0 and 0xfffffdff.toInt()
              }
              10 -> {
                // status
                status = nullableStringAdapter.fromJson(reader)
                mask0 = mask0 and 0xfffffbff.toInt()
              }
              11 -> {
                // validUntil
                validUntil = nullableStringAdapter.fromJson(reader)
                mask0 = mask0 and 0xfffff7ff.toInt()
              }
              12 -> {
                // expiresAt
                expiresAt = nullableStringAdapter.fromJson(reader)
                mask0 = mask0 and 0xffffefff.toInt()
              }
              13 -> {
                // price
                price = nullableStringAdapter.fromJson(reader)
                mask0 = mask0 and 0xffffdfff.toInt()
              }
              14 -> {
                // description
                description = nullableStringAdapter.fromJson(reader)
                mask0 = mask0 and 0xffffbfff.toInt()
              }
              15 -> {
                // features
                features = listOfStringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("features", "features", reader)
                // features throws on null just like success, so the full-constructor path always
                // has a list.
                mask0 = mask0 and 0xffff7fff.toInt()
              }
              16 -> {
                // message
                message = nullableStringAdapter.fromJson(reader)
                mask0 = mask0 and 0xfffeffff.toInt()
              }
          }
        }
        reader.endObject()
        // 0xfffe0000 has exactly bits 0 to 16 cleared, meaning every key was seen. For example,
        // {"success":true,"plan_name":"Gold"} leaves mask0 at 0xfffffdfe, which fails this test
        // and takes the reflective branch.
        if (mask0 == 0xfffe0000.toInt()) {
          return MembershipResponse(
              success = success!!,
              rawHasAccess = rawHasAccess,
              rawHasProPass = rawHasProPass,
              rawHasPass = rawHasPass,
              rawIsActive = rawIsActive,
              rawActive = rawActive,
              rawIsPro = rawIsPro,
              rawIsProPass = rawIsProPass,
              plan = plan,
              planName = planName,
              status = status,
              validUntil = validUntil,
              expiresAt = expiresAt,
              price = price,
              description = description,
              features = features as List<String>,
              message = message
          )
        } else {
          @Suppress("UNCHECKED_CAST")
          var localConstructor = constructorRef
          if (localConstructor == null) {
            // The seventeen property types in the same order as the arguments passed below,
            // followed by the int mask and the marker type; changing a property of
            // MembershipResponse means updating this list, the options table and both argument
            // lists together.
            val paramTypes = arrayOf<Class<*>?>(
                Boolean::class.javaPrimitiveType!!,
                Any::class.java,
                Any::class.java,
                Any::class.java,
                Any::class.java,
                Any::class.java,
                Any::class.java,
                Any::class.java,
                ProPassPlan::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                List::class.java,
                String::class.java,
                Int::class.javaPrimitiveType!!,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            localConstructor = MembershipResponse::class.java.getDeclaredConstructor(*paramTypes)
            constructorRef = localConstructor
          }
          // Each set bit in mask0 makes the constructor use that parameter's default. In the
          // example above, every parameter except success and planName takes its default. The
          // trailing null fills the marker parameter.
          return localConstructor.newInstance(
              success,
              rawHasAccess,
              rawHasProPass,
              rawHasPass,
              rawIsActive,
              rawActive,
              rawIsPro,
              rawIsProPass,
              plan,
              planName,
              status,
              validUntil,
              expiresAt,
              price,
              description,
              features,
              message,
              mask0,
              null
          )
        }
    }

    override fun toJson(writer: JsonWriter, value_: MembershipResponse?) {
        if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All seventeen keys are written under the names fromJson accepts, with null properties
        // going through the nullable adapters. A writer that does not serialize nulls drops those
        // names, so reading the output back can then land in the defaults branch.
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("has_access")
        nullableAnyAdapter.toJson(writer, value_.rawHasAccess)
        writer.name("has_pro_pass")
        nullableAnyAdapter.toJson(writer, value_.rawHasProPass)
        writer.name("has_pass")
        nullableAnyAdapter.toJson(writer, value_.rawHasPass)
        writer.name("is_active")
        nullableAnyAdapter.toJson(writer, value_.rawIsActive)
        writer.name("active")
        nullableAnyAdapter.toJson(writer, value_.rawActive)
        writer.name("is_pro")
        nullableAnyAdapter.toJson(writer, value_.rawIsPro)
        writer.name("is_pro_pass")
        nullableAnyAdapter.toJson(writer, value_.rawIsProPass)
        writer.name("plan")
        nullableProPassPlanAdapter.toJson(writer, value_.plan)
        writer.name("plan_name")
        nullableStringAdapter.toJson(writer, value_.planName)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)
        writer.name("valid_until")
        nullableStringAdapter.toJson(writer, value_.validUntil)
        writer.name("expires_at")
        nullableStringAdapter.toJson(writer, value_.expiresAt)
        writer.name("price")
        nullableStringAdapter.toJson(writer, value_.price)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("features")
        listOfStringAdapter.toJson(writer, value_.features)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
