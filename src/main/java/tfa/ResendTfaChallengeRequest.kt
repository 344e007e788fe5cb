/*
 * Describes a POST request with JSON body encoding that retries the TFA challenge for one
 * transaction, identified inside the request name.
 */
package tfa

import com.yandex.pay.inapps.core.network.request.RequestEncoding
import network.HttpMethod
import app.network.request.BaseRequest

internal class ResendTfaChallengeRequest(transactionId: String) : BaseRequest() {

    override val apiMethod: HttpMethod = HttpMethod.POST
    override val encoding: RequestEncoding = RequestEncoding.JsonBodyEncoding
    override val endpoint: String = "prepayment_resend_tfa_code"
    /**
     * The transaction id is inserted into the path as given, with no escaping here.
     */
    override val name: String =
        "api/v1/transactions/$transactionId/operations/passport_tfa_retry_init_challenge"
}
