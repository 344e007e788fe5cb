/*
 * Describes a POST call that asks to resend the split two-factor code for one transaction. The
 * transaction's id value is put into the path, and the request is JSON-encoded.
 */
package app.split

import app.network.request.BaseRequest
import com.yandex.pay.inapps.core.network.request.RequestEncoding
import network.HttpMethod
import transaction2.TransactionId

internal class SplitResendChallengeRequest(
    transactionId: TransactionId,
) : BaseRequest() {

    override val endpoint: String = "split_resend_tfa_code"
    override val apiMethod: HttpMethod = HttpMethod.POST
    /**
     * For example, an id value of abc gives
     * api/v1/transactions/abc/operations/split_tfa_retry_init_challenge.
     */
    override val name: String = "api/v1/transactions/${transactionId.value}/operations/split_tfa_retry_init_challenge"
    override val encoding: RequestEncoding = RequestEncoding.JsonBodyEncoding
}
