/*
 * Reads and writes VerifyPaymentResponse as a JSON object, handing each value to a Moshi adapter
 * for its type. While reading, a bit mask records which of the four keys appeared. If all four
 * appeared, the constructor is called directly. Otherwise a reflected default-arguments
 * constructor takes the mask and fills the missing fields from the class defaults. Writing emits
 * the four keys in one fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class VerifyPaymentResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<VerifyPaymentResponse>() {
  /**
   * Index order matters: selectName returns 0 for success, 1 for verified, 2 for purchase_id and 3
   * for message, matching the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "verified",
      "purchase_id", "message")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "success")

  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "purchaseId")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "message")

  @Volatile
  private var constructorRef: Constructor<VerifyPaymentResponse>? = null

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("VerifyPaymentResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): VerifyPaymentResponse {
      var success: Boolean? = false
      var verified: Boolean? = false
      var purchaseId: Long? = null
      var message: String? = null

      // All bits start set, and each key read clears its own bit, so a bit still set marks a
      // parameter the class must default.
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
                  // A JSON null for a Boolean key throws here instead of falling back to the false
                  // default.
                  success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                      "success", "success", reader)
                  mask0 = mask0 and 0x0000001.inv()
              }
              1 -> {
                  verified = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                      "verified", "verified", reader)
                  mask0 = mask0 and 0x0000002.inv()
              }
              2 -> {
                  purchaseId = nullableLongAdapter.fromJson(reader)
                  mask0 = mask0 and 0x0000004.inv()
              }
              3 -> {
                  message = nullableStringAdapter.fromJson(reader)
                  mask0 = mask0 and 0x0000008.inv()
              }
          }
      }
      reader.endObject()
      // True only when bits 0 to 3 are all cleared, meaning every key was present; for example, a
      // missing message leaves 0xfffffff8 and takes the reflective path below.
      if (mask0 == 0xfffffff0.toInt()) {
          return VerifyPaymentResponse(
              success = success!!,
              verified = verified!!,
              purchaseId = purchaseId,
              message = message,
          )
      }
      // The lookup runs once and is cached in the volatile field; two threads racing here only
      // repeat the same lookup.
      val localConstructor: Constructor<VerifyPaymentResponse> = this.constructorRef ?:
          VerifyPaymentResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Long::class.javaObjectType, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
      }
      // The mask tells the constructor which arguments to replace with defaults, and the trailing
      // null fills the marker parameter.
      return localConstructor.newInstance(
          success,
          verified,
          purchaseId,
          message,
          mask0,
          null,
      )
  }

  override fun toJson(writer: JsonWriter, value_: VerifyPaymentResponse?) {
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("success")
      booleanAdapter.toJson(writer, value_.success)
      writer.name("verified")
      booleanAdapter.toJson(writer, value_.verified)
      writer.name("purchase_id")
      nullableLongAdapter.toJson(writer, value_.purchaseId)
      writer.name("message")
      nullableStringAdapter.toJson(writer, value_.message)
      writer.endObject()
  }
}
