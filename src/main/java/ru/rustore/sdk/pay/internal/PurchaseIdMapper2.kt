/*
 * Parses the response JSON and wraps body.purchaseId in a PurchaseIdDto. If either key is missing,
 * org.json throws JSONException.
 */
package ru.rustore.sdk.pay.internal

import org.json.JSONObject

internal class PurchaseIdMapper2(private val source: PurchaseIdSource) : Function1<HttpResponse, PurchaseIdDto> {
    override fun invoke(response: HttpResponse): PurchaseIdDto {
        val purchaseId = JSONObject(response.jsonString)
            .getJSONObject("body")
            .getString("purchaseId")
        return PurchaseIdDto(purchaseId)
    }
}
