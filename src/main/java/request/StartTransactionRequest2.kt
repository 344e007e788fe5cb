/*
 * Describes a POST request that starts a transaction for one order, with the DTO encoded as the
 * JSON body and header parameters built on each read.
 */
package request

import com.yandex.pay.inapps.core.network.request.RequestEncoding
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import oauth.OAuthToken
import network.HttpHeader
import network.HttpMethod
import app.network.request.BaseRequest
import network.models.StartTransactionRequestDto

internal class StartTransactionRequest2(
    orderId: String,
    private val body: StartTransactionRequestDto,
    private val token: OAuthToken?,
) : BaseRequest({ isEnabled = false }) {
    // Properties still equal to their declared defaults are left out of the JSON body.
    private val json = Json { encodeDefaults = false }
    override val endpoint = "start_transaction_v2"
    override val apiMethod = HttpMethod.POST
    // The order id goes into the path, so orderId "42" gives "api/v2/orders/42/transactions".
    override val name: String = "api/v2/orders/$orderId/transactions"
    override val encoding = RequestEncoding.JsonBodyEncoding

    // requireNotNull throws if the http.agent system property is unset; with a null token, only
    // the Accept and User-Agent headers are returned.
    override val defaultParams: Map<String, String>
        get() = mutableMapOf(
            HttpHeader.Accept.headerName to "application/json",
            HttpHeader.UserAgent.headerName to requireNotNull(System.getProperty("http.agent"))
        ).let { headers ->
            token?.let { headers.addAuthorization(it.value) } ?: headers
        }

    // jsonObject throws if the DTO does not encode to a JSON object.
    override fun createJsonBody(): JsonObject {
        return json.encodeToJsonElement(body).jsonObject
    }
}
