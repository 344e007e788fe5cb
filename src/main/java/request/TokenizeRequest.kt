/*
 * Describes a POST request that sends card data for tokenization as a JSON body. The headers
 * always carry the service token and carry the OAuth token only when one is given.
 */
package request

import app.network.request.BaseRequest
import com.yandex.pay.inapps.core.network.request.RequestEncoding
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import network.HttpHeader
import network.HttpMethod
import tokenization.TokenizationRequestDto
import app.trust.models.ServiceToken

internal class TokenizeRequest(
    private val oauthToken: String?,
    private val serviceToken: ServiceToken,
    private val body: TokenizationRequestDto,
) : BaseRequest(TokenizeRequestConfigurer::configure) {
    private val path = "api/v2/tokenize"
    private val method = HttpMethod.POST

    /**
     * Unlike the other requests, this builds the headers directly instead of calling
     * withAuthorization. With a null oauthToken the map holds only the service-token entry.
     */
    override val defaultParams: Map<String, String>
        get() = buildMap {
            put(HttpHeader.ServiceToken.headerName, serviceToken.value)
            oauthToken?.let {
                put(HttpHeader.OAuthToken.headerName, oauthToken)
            }
        }

    override val apiMethod: HttpMethod get() = method
    override val encoding: RequestEncoding get() = RequestEncoding.JsonBodyEncoding
    override val endpoint: String get() = "diehard_card_tokenization"
    override val name: String get() = path

    /**
     * Uses the default Json instance. jsonObject throws IllegalArgumentException if the
     * tokenization DTO is not encoded as a JSON object.
     */
    override fun createJsonBody(): JsonObject {
        return Json.encodeToJsonElement(body).jsonObject
    }
}
