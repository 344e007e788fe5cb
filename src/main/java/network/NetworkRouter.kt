/*
 * Sends a request through the Network registered for its environment on the IO dispatcher. It asks
 * the auth facade for a new token when the server answers forbidden, then wraps the raw OkHttp
 * response, tagged with the request's endpoint.
 */
package network

import app.network.request.BaseRequest
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import com.yandex.pay.inapps.core.network.common.Network
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response

internal class NetworkRouter(
    private val dispatchers: CoroutineDispatchers,
    private val networks: Map<ApiEnvironment, Network>,
    private val authFacade: IAuthFacade,
) {

    /**
     * A missing request-id header gives an empty string, so requestId is never null.
     */
    private fun Response.readRequestId(): String =
        header(HttpHeader.RequestId.headerName) ?: ""

    private fun Response.buildNetworkResponse(requestName: String): NetworkResponse {
        val requestId = readRequestId()
        return NetworkResponse(
            requestName = requestName,
            requestId = requestId,
            responseCode = code,
            isSuccessful = isSuccessful,
            responseBody = body,
        )
    }

    suspend fun execute(
        request: BaseRequest,
        environment: ApiEnvironment,
    ): NetworkResponse = withContext(dispatchers.io) {
        // An environment with no registered Network fails with IllegalStateException; there is no
        // fallback.
        val network = networks[environment] ?: error(
            "implementation for $environment must be provided!"
        )
        val response = network.execute(request)
        // A forbidden response means the auth token has to be refreshed
        if (response.code == HttpResponseCode.FORBIDDEN.code) {
            authFacade.refreshToken()
        }
        // After a refresh, the forbidden response is still returned and nothing is retried here.
        // The body is passed on unread for the caller to consume and close.
        response.buildNetworkResponse(request.endpoint)
    }
}
