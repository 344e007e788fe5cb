/*
 * Parses a payment-methods response. It reads the body object, decodes each available method in
 * array order, then the optional selected method and the optional discount, and returns the list
 * and discount together.
 */
package ru.rustore.sdk.pay.internal

import org.json.JSONObject

internal class PaymentMethodsParser(
    val responseParser: NetworkClient,
) : (NetworkRequestResult) -> PaymentMethodsResult {
    override fun invoke(response: NetworkRequestResult): PaymentMethodsResult {
        val jsonDeserializer = responseParser.deserializer
        val responseBody = response.responseBody
        // getJSONObject throws JSONException when body or paymentMethods is missing, so both are
        // required, while discount is optional through optJSONObject.
        val bodyJson = JSONObject(responseBody).getJSONObject("body")
        val paymentMethodsJson = bodyJson.getJSONObject("paymentMethods")
        val discountJson = bodyJson.optJSONObject("discount")
        var discount: Discount? = null
        val paymentMethodsDecoder =
            jsonDeserializer.paymentMethodsDecoder
        // The available array is also required, and a failure to parse any one element propagates
        // to the caller, unlike a failure on the selected method.
        val availableArray = paymentMethodsJson.getJSONArray("availablePaymentMethods")
        val available = buildList {
            for (i in 0 until availableArray.length()) {
                add(paymentMethodsDecoder.paymentMethodParser.parse(availableArray.getJSONObject(i)))
            }
        }
        // A missing or malformed selected method is treated as no selection.
        val selected = runCatching {
            paymentMethodsDecoder.paymentMethodParser.parse(
                paymentMethodsJson.getJSONObject("selectedPaymentMethod")
            )
        }.getOrNull()
        val result = PaymentMethodList(available, selected)
        val decoder = jsonDeserializer.discountDecoder
        // With no discount object, discount stays null; for example, a body holding only
        // paymentMethods yields PaymentMethodsResult(list, null).
        if (discountJson != null) {
            discount = decoder.parse(discountJson)
        }
        return PaymentMethodsResult(
            result,
            discount
        )
    }
}
