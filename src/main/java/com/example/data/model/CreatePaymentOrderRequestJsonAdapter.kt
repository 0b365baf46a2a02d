/*
 * Converts CreatePaymentOrderRequest to and from JSON with Moshi. fromJson matches each key by its
 * index in options and uses the bit mask mask0 to record whether the defaulted item_type appeared.
 * It then builds the object through the primary constructor, or through a reflective
 * defaults-filling constructor cached in constructorRef. toJson writes both keys in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreatePaymentOrderRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CreatePaymentOrderRequest>() {
  /**
   * The order here fixes the indices that selectName returns: 0 for item_type, 1 for item_id, and
   * -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("item_type", "item_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "itemType")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "itemId")

  @Volatile
  private var constructorRef: Constructor<CreatePaymentOrderRequest>? = null

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("CreatePaymentOrderRequest").append(')')
  }

  override fun fromJson(reader: JsonReader): CreatePaymentOrderRequest {
    var itemType: String? = null
    var itemId: Long? = null
    // Bit 0 stands for itemType and is cleared once item_type is read; if the key never appears,
    // mask0 stays -1 and the reflective path applies the "test" default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          itemType = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("itemType", "item_type", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // item_id has no default, so it takes no mask bit; if it is absent, missingProperty is
          // thrown only after the whole object has been read.
          itemId = longAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("itemId", "item_id", reader)
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every defaulted property was present, so the primary constructor can be used directly
    if (mask0 == 0xfffffffe.toInt()) {
      return CreatePaymentOrderRequest(
        itemType = itemType as String,
        itemId = itemId ?: throw Util.missingProperty("itemId", "item_id", reader)
      )
    } else {
      val localConstructor = this.constructorRef ?:
          CreatePaymentOrderRequest::class.java.getDeclaredConstructor(String::class.java,
          Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The set bits in mask0 tell Kotlin's defaults constructor which arguments to replace, so
      // the null itemType passed here becomes "test".
      return localConstructor.newInstance(
          itemType,
          itemId ?: throw Util.missingProperty("itemId", "item_id", reader),
          mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, `value`: CreatePaymentOrderRequest?) {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("item_type")
    stringAdapter.toJson(writer, `value`.itemType)
    writer.name("item_id")
    longAdapter.toJson(writer, `value`.itemId)
    writer.endObject()
  }
}
