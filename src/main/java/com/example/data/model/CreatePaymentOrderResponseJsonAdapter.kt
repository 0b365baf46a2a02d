/*
 * Converts CreatePaymentOrderResponse to and from JSON with Moshi. fromJson reads each known key
 * by its index in options, skips unknown keys, and clears one bit of mask0 for each property it
 * finds. When all five properties appeared, it calls the primary constructor. Otherwise it calls a
 * reflective constructor, looked up once and cached in the volatile constructorRef, which fills
 * the missing properties with their declared defaults. toJson writes every property in declaration
 * order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreatePaymentOrderResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CreatePaymentOrderResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "order", "key_id",
      "purchase_id", "message")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val nullableRazorpayOrderInfoAdapter: JsonAdapter<RazorpayOrderInfo?> =
      moshi.adapter(RazorpayOrderInfo::class.java, emptySet(), "order")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "keyId")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "purchaseId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  @Volatile
  private var constructorRef: Constructor<CreatePaymentOrderResponse>? = null

  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("CreatePaymentOrderResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): CreatePaymentOrderResponse {
    // These starting values are placeholders: if success or purchase_id is absent, its mask bit
    // stays set and the constructor's own default replaces it.
    var success: Boolean? = false
    var order: RazorpayOrderInfo? = null
    var keyId: String? = null
    var purchaseId: Long? = 0L
    var message: String? = null
    // Bits 0 to 4 follow the property order success, order, keyId, purchaseId, message; a set bit
    // means that key was not seen.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          success = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("success", "success", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // A JSON null is accepted here and still clears bit 1, so an explicit null order is kept
          // as given.
          order = nullableRazorpayOrderInfoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          keyId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("keyId", "key_id",
              reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          purchaseId = longAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("purchaseId", "purchase_id", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every defaulted property was present, so the primary constructor can be used directly
    if (mask0 == 0xffffffe0.toInt()) {
      // Reached only when mask0 equals 0xffffffe0, meaning all five low bits were cleared; with
      // only success and key_id present, mask0 ends at 0xfffffffa and the else branch runs
      // instead.
      return CreatePaymentOrderResponse(
        success = success as Boolean,
        order = order,
        keyId = keyId as String,
        purchaseId = purchaseId as Long,
        message = message
      )
    } else {
      // The signature lists the five property types, then an Int for the mask and
      // Util.DEFAULT_CONSTRUCTOR_MARKER, matching the constructor Kotlin provides for default
      // arguments.
      val localConstructor = this.constructorRef ?:
          CreatePaymentOrderResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          RazorpayOrderInfo::class.java, String::class.java, Long::class.javaPrimitiveType,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          success,
          order,
          keyId,
          purchaseId,
          message,
          mask0,
          null
          )
    }
  }

  override fun toJson(writer: JsonWriter, `value`: CreatePaymentOrderResponse?) {
    // Writing a null object is refused rather than emitted as JSON null; wrapping the adapter with
    // nullSafe() gives the null behaviour.
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, `value`.success)
    writer.name("order")
    nullableRazorpayOrderInfoAdapter.toJson(writer, `value`.order)
    writer.name("key_id")
    stringAdapter.toJson(writer, `value`.keyId)
    writer.name("purchase_id")
    longAdapter.toJson(writer, `value`.purchaseId)
    writer.name("message")
    nullableStringAdapter.toJson(writer, `value`.message)
    writer.endObject()
  }
}
