/*
 * Describes a POST request whose body comes from serializing a CreateRedirectIdDto into a JSON
 * object. The overrides give BaseRequest the method, the path held in name, the key held in
 * endpoint, and the body encoding.
 */
package app.redirect.request

import app.network.request.BaseRequest
import app.redirect.CreateRedirectIdDto
import com.yandex.pay.inapps.core.network.request.RequestEncoding
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import network.HttpMethod

/**
 * The configuration lambda sets isEnabled to false, the same as in PaymentUrlInfoRequest.
 */
internal class RedirectIdRequest(
    private val redirectIdRequestDto: CreateRedirectIdDto,
) : BaseRequest({ isEnabled = false }) {

    override val endpoint: String
        get() = "redirect_id"

    override val apiMethod: HttpMethod
        get() = HttpMethod.POST
    override val name: String
        get() = "api/v1/orders/by-payment-url/redirect"

    // This uses MapBodyEncoding together with POST, where PaymentUrlInfoRequest uses MapEncoding
    // together with GET.
    override val encoding: RequestEncoding
        get() = RequestEncoding.MapBodyEncoding

    // If the DTO does not encode to a JSON object, jsonObject throws IllegalArgumentException.
    override fun createJsonBody(): JsonObject =
        Json.encodeToJsonElement(redirectIdRequestDto).jsonObject
}
