/*
 * Parses a response's JSON text and returns the acknowledgementState of its body object; org.json
 * throws when body is missing.
 */
package ru.rustore.sdk.pay.internal

import org.json.JSONObject

internal class AcknowledgementStateParser(
    private val parent: AcknowledgementParent
) : Function1<HttpResponse, String?> {
    override fun invoke(response: HttpResponse): String? =
        JSONObject(response.jsonString)
            .getJSONObject("body")
            .optStringOrNull(key = "acknowledgementState")
}
