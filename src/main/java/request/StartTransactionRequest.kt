/*
 * Describes an authorized POST that starts a transaction for an order. Accept and User-Agent
 * headers are combined with the OAuth authorization. The DTO is encoded with a Json instance that
 * leaves out default-valued fields.
 */
package request

import app.network.request.BaseRequest
import com.yandex.pay.inapps.core.network.request.RequestEncoding
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import network.models.StartTransactionRequestDto
import network.HttpHeader
import network.HttpMethod

internal class StartTransactionRequest(
    orderId: String,
    private val requestDto: StartTransactionRequestDto,
    private val oauthToken: String,
) : BaseRequest(StartTransactionConfigurer::configure) {

    /**
     * Because of JsonConfigurer, any DTO property still at its default value is absent from the
     * body rather than sent explicitly.
     */
    private val json = Json { JsonConfigurer.configure(this) }
    private val method = HttpMethod.POST
    private val path = "api/v1/orders/$orderId/transactions"

    /**
     * requireNotNull throws IllegalArgumentException when the http.agent system property is unset.
     * It runs on every read of defaultParams, so building the parameters fails in that case.
     */
    private fun getUserAgent(): String {
        return requireNotNull(System.getProperty("http.agent"))
    }

    /**
     * Accept and User-Agent are put in the map first, and withAuthorization then receives that map
     * together with oauthToken.
     */
    override val defaultParams: Map<String, String>
        get() = withAuthorization(
            mapOf(
                HttpHeader.Accept.headerName to "application/json",
                HttpHeader.UserAgent.headerName to getUserAgent(),
            ),
            oauthToken,
        )

    override val apiMethod: HttpMethod get() = method
    override val encoding: RequestEncoding get() = RequestEncoding.JsonBodyEncoding
    override val endpoint: String get() = "start_transaction"
    override val name: String get() = path

    override fun createJsonBody(): JsonObject {
        return json.encodeToJsonElement(requestDto).jsonObject
    }
}
