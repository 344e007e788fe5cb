/*
 * Describes a POST call that submits a split two-factor code for one transaction, with the given
 * DTO sent as the JSON body. The transaction id is used only to build the path, while the body is
 * kept and serialised on request.
 */
package app.split

import app.network.request.BaseRequest
import com.yandex.pay.inapps.core.network.request.RequestEncoding
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import network.HttpMethod
import payment.tfa.PrepaymentCheckTfaCodeRequestDto
import transaction2.TransactionId

internal class SplitSubmitChallengeRequest(
    transactionId: TransactionId,
    private val body: PrepaymentCheckTfaCodeRequestDto,
) : BaseRequest() {
    override val apiMethod: HttpMethod = HttpMethod.POST
    override val name: String = "api/v1/transactions/${transactionId.value}/operations/split_tfa_submit_challenge"
    override val endpoint: String = "split_check_tfa_code"
    override val encoding: RequestEncoding = RequestEncoding.JsonBodyEncoding

    /**
     * Encodes with the default Json instance. The jsonObject call throws if the DTO does not
     * serialise to a JSON object.
     */
    override fun createJsonBody(): JsonObject = Json.encodeToJsonElement(body).jsonObject
}
