/*
 * Builds the POST request that opens a payment tokenization context: the body DTO is serialized to
 * JSON, and the service token, optional OAuth token and uid go into the parameter map under header
 * names, read from the constructor values on each call.
 */
package app.request

import app.network.request.BaseRequest
import app.payment.dto.InitPaymentTokenizationRequestDto
import app.trust.models.ServiceToken
import com.yandex.pay.inapps.core.network.request.RequestEncoding
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import network.HttpHeader
import network.HttpMethod

/**
 * Sent through the client without the auth interceptor; the token travels in its own header.
 */
internal class InitPaymentTokenizationContextRequest internal constructor(
    private val config: ServiceToken,
    private val uid: String,
    private val oauthToken: String?,
    private val body: InitPaymentTokenizationRequestDto,
) : BaseRequest(
    { isEnabled = false }
) {
    override val endpoint: String = "init_payment_tokenization_context"
    override val name: String = "v2/init_payment_tokenization_context"
    override val apiMethod: HttpMethod = HttpMethod.POST
    override val encoding: RequestEncoding = RequestEncoding.JsonBodyEncoding

    // Uses the default Json instance; jsonObject throws if the DTO does not encode to a JSON
    // object.
    override fun createJsonBody(): JsonObject {
        return Json.encodeToJsonElement(body).jsonObject
    }

    // Rebuilt on every read: the service token entry is always set, the OAuth entry only for a
    // non-null token, and the uid entry only for a non-empty uid.
    override val defaultParams: Map<String, String> get() {
        val params = mutableMapOf(HttpHeader.ServiceToken.headerName to config.value)
        oauthToken?.let { token -> params[HttpHeader.OAuthToken.headerName] = token }
        if (uid.isNotEmpty()) {
            params[HttpHeader.Uid.headerName] = uid
        }
        return params
    }
}
