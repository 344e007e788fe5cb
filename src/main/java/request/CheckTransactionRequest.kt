/*
 * Describes an authorized GET request for a single transaction under the v1 transactions path. It
 * hands CheckTransactionConfigurer's callback to BaseRequest and marks its parameters as
 * map-encoded.
 */
package request

import app.network.request.BaseRequest
import com.yandex.pay.inapps.core.network.request.RequestEncoding
import network.HttpMethod

internal class CheckTransactionRequest(
    transactionId: String,
    private val oauthToken: String,
) : BaseRequest(CheckTransactionConfigurer::configure) {
    private val path = "api/v1/transactions/$transactionId"
    private val method = HttpMethod.GET

    /**
     * Starts from an empty map, so the only entries are the ones withAuthorization adds for
     * oauthToken.
     */
    override val defaultParams: Map<String, String>
        get() = withAuthorization(emptyMap(), oauthToken)

    override val apiMethod: HttpMethod get() = method
    override val encoding: RequestEncoding get() = RequestEncoding.MapEncoding
    override val endpoint: String get() = "check_transaction"
    /**
     * The name is the full path with the transaction id, while endpoint stays a fixed label for
     * every transaction.
     */
    override val name: String get() = path
}
