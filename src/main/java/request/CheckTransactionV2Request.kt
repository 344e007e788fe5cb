/*
 * Describes a GET request for a single transaction under the v2 transactions path. Unlike the v1
 * request, the token is optional, and any token is wrapped in OAuthToken before authorization is
 * added.
 */
package request

import app.network.request.BaseRequest
import com.yandex.pay.inapps.core.network.request.RequestEncoding
import network.HttpMethod
import oauth.OAuthToken

internal class CheckTransactionV2Request(
    transactionId: String,
    private val oauthToken: String?,
) : BaseRequest(CheckTransactionV2Configurer::configure) {
    private val path = "api/v2/transactions/$transactionId"
    private val method = HttpMethod.GET

    /**
     * With a null token the empty map is returned as is, so the request carries no authorization.
     * Otherwise OAuthToken(it).value, not the raw string, goes to withAuthorization.
     */
    override val defaultParams: Map<String, String>
        get() {
            val params = emptyMap<String, String>()
            return oauthToken?.let {
                withAuthorization(params, OAuthToken(it).value)
            } ?: params
        }

    override val apiMethod: HttpMethod get() = method
    override val encoding: RequestEncoding get() = RequestEncoding.MapEncoding
    override val endpoint: String get() = "check_transaction_v2"
    override val name: String get() = path
}
