/*
 * Adds the session id header to every request that passes through this interceptor, using the
 * value fixed when the interceptor is built.
 */
package network.interceptors

import network.HttpHeader
import values.SessionId
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

internal class SessionIdInterceptor(private val sessionId: SessionId) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(
            chain.request().newBuilder()
                .addHeader(HttpHeader.SessionId.headerName, sessionId.value)
                .build()
        )
    }
}
