/*
 * Describes the POST request that supplies payment data: the payload DTO becomes the JSON body,
 * and the service token, optional OAuth token and uid are sent as header entries.
 */
package app.request

import app.network.request.BaseRequest
import app.payment.dto.SuppplyPaymentDataRequestDto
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
internal class SupplyPaymentDataRequest internal constructor(
    private val config: ServiceToken,
    private val uid: String,
    private val payload: SuppplyPaymentDataRequestDto,
    private val oauthToken: String?,
) : BaseRequest(
    { isEnabled = false }
) {

    override val endpoint: String = "supply_payment_data"
    override val name: String = "v2/supply_payment_data"
    override val apiMethod: HttpMethod = HttpMethod.POST
    override val encoding: RequestEncoding = RequestEncoding.JsonBodyEncoding

    override fun createJsonBody(): JsonObject {
        // Serialized with the default Json settings; a payload that does not encode to a JSON
        // object makes jsonObject throw.
        return Json.encodeToJsonElement(payload).jsonObject
    }

    // A getter, so the map is built anew on each access; with a null OAuth token and an empty uid
    // it holds only the service token entry.
    override val defaultParams: Map<String, String> get() {
        val params = mutableMapOf(HttpHeader.ServiceToken.headerName to config.value)
        oauthToken?.let { token -> params[HttpHeader.OAuthToken.headerName] = token }
        if (uid.isNotEmpty()) {
            params[HttpHeader.Uid.headerName] = uid
        }
        return params
    }
}
