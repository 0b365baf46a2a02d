/*
 * Converts VerifyPaymentRequest to and from JSON with Moshi, using one non-null String adapter for
 * all three keys. fromJson rejects an explicit null as soon as it is read. It rejects a missing
 * key only after the whole object has been consumed.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VerifyPaymentRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<VerifyPaymentRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("razorpay_order_id",
      "razorpay_payment_id", "razorpay_signature")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "razorpayOrderId")

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("VerifyPaymentRequest").append(')')
    }

  override fun fromJson(reader: JsonReader): VerifyPaymentRequest {
    var razorpayOrderId: String? = null
    var razorpayPaymentId: String? = null
    var razorpaySignature: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null throws at once through unexpectedNull, which names both the property and the
        // JSON key.
        0 -> razorpayOrderId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("razorpayOrderId",
            "razorpay_order_id", reader)
        1 -> razorpayPaymentId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("razorpayPaymentId",
            "razorpay_payment_id", reader)
        2 -> razorpaySignature = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("razorpaySignature",
            "razorpay_signature", reader)
        -1 -> {
          // Unknown keys are skipped, so extra fields in the input do not make parsing fail.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local null, which missingProperty reports. A repeated
    // key keeps its last value.
    return VerifyPaymentRequest(
        razorpayOrderId = razorpayOrderId ?: throw Util.missingProperty("razorpayOrderId", "razorpay_order_id", reader),
        razorpayPaymentId = razorpayPaymentId ?: throw Util.missingProperty("razorpayPaymentId", "razorpay_payment_id", reader),
        razorpaySignature = razorpaySignature ?: throw Util.missingProperty("razorpaySignature", "razorpay_signature", reader)
    )
  }

  /**
   * Null input is rejected, and all three keys are always written in this order.
   */
  override fun toJson(writer: JsonWriter, value_: VerifyPaymentRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("razorpay_order_id")
    stringAdapter.toJson(writer, value_.razorpayOrderId)
    writer.name("razorpay_payment_id")
    stringAdapter.toJson(writer, value_.razorpayPaymentId)
    writer.name("razorpay_signature")
    stringAdapter.toJson(writer, value_.razorpaySignature)
    writer.endObject()
  }
}
