/*
 * Describes a POST request that submits a TFA code for one transaction and sends the given DTO as
 * the JSON body. Apart from its endpoint, path and body, it matches the resend request.
 */
package tfa

import com.yandex.pay.inapps.core.network.request.RequestEncoding
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import network.HttpMethod
import payment.tfa.PrepaymentCheckTfaCodeRequestDto
import app.network.request.BaseRequest

internal class SubmitTfaChallengeRequest(
    transactionId: String,
    private val payload: PrepaymentCheckTfaCodeRequestDto
) : BaseRequest() {

    override val apiMethod: HttpMethod = HttpMethod.POST
    override val encoding: RequestEncoding = RequestEncoding.JsonBodyEncoding
    override val endpoint: String = "prepayment_check_tfa_code"
    override val name: String =
        "api/v1/transactions/$transactionId/operations/passport_tfa_submit_challenge"

    /**
     * Serialises the payload with the default Json configuration and reads it as a JsonObject. The
     * jsonObject step throws if the DTO does not encode to a JSON object.
     */
    override fun createJsonBody(): JsonObject =
        Json.encodeToJsonElement(payload).jsonObject
}
