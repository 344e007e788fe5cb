package network.interceptors

import app.webview2.RetryPolicy
import com.yandex.pay.inapps.core.network.connectivity.NetworkConnection
import com.yandex.pay.inapps.core.network.exceptions.NetworkException
import com.yandex.pay.inapps.data.remoteconfig.RetriesPolicyProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

internal class RetryInterceptor(
    private val networkConnection: NetworkConnection,
    private val retriesPolicyProvider: RetriesPolicyProvider
) : Interceptor {

    /**
     * The policy is read once, at construction, so later changes are not seen by this instance.
     */
    private val retryPolicy: RetryPolicy = retriesPolicyProvider.retriesPolicy

    override fun intercept(chain: Interceptor.Chain): Response {
        var attempt = 0
        // Waits for a connection, checking up to retriesCount times, before sending the request
        return runBlocking {
            // With retriesCount at 0 or below, the call fails at once without checking
            // connectivity.
            while (attempt < retryPolicy.retriesCount) {
                if (networkConnection.isConnected()) {
                    return@runBlocking chain.proceed(chain.request())
                }
                // The longest wait is retriesCount times timeoutMs, for example 3 × 500 ms = 1.5
                // s. This blocks the calling thread, and only the connection check is retried.
                attempt++
                delay(retryPolicy.timeoutMs)
            }
            // Null means every check found no connection.
            null
        } ?: throw NetworkException.MissingNetworkException(chain.request().method)
    }
}
