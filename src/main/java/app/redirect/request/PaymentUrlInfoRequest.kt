/*
 * Describes a GET request whose parameters come from serializing a PaymentUrlMetaInfoDto into a
 * JSON object. The overrides give BaseRequest the method, the path held in name, the key held in
 * endpoint, and the map encoding.
 */
package app.redirect.request

import app.network.request.BaseRequest
import app.redirect.PaymentUrlMetaInfoDto
import com.yandex.pay.inapps.core.network.request.RequestEncoding
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import network.HttpMethod

/**
 * The BaseRequest configuration lambda sets isEnabled to false for this request.
 */
internal class PaymentUrlInfoRequest(
    private val paymentUrlRequestDto: PaymentUrlMetaInfoDto,
) : BaseRequest({ isEnabled = false }) {

    override val endpoint: String
        get() = "payment_url_info_meta"

    override val apiMethod: HttpMethod
        get() = HttpMethod.GET
    override val name: String
        get() = "api/v1/orders/meta/by-payment-url"

    override val encoding: RequestEncoding
        get() = RequestEncoding.MapEncoding

    // The DTO must encode to a JSON object, because jsonObject throws IllegalArgumentException for
    // any other JsonElement.
    override fun createJsonBody(): JsonObject =
        Json.encodeToJsonElement(paymentUrlRequestDto).jsonObject
}
