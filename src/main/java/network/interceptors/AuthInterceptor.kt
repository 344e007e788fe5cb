/*
 * Adds an authorization header to every outgoing request, made of the prefix, a space and the
 * current token. When the facade reports no authorization, the request is never sent and the call
 * fails with an IOException.
 */
package network.interceptors

import com.yandex.pay.inapps.core.auth.model.AuthorizationState
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import network.HttpHeader
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

internal class AuthInterceptor(private val authFacade: IAuthFacade) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // The state is read on each request, so a token change applies from the next call on.
        val token = when (val state = authFacade.getAuthorizationState()) {
            is AuthorizationState.Unauthorized -> throw IOException("empty oauth token")
            is AuthorizationState.Authorized -> state.token.value
        }

        return chain.proceed(
            chain.request().newBuilder()
                .addHeader(
                    HttpHeader.Authorization.headerName,
                    "$OAUTH_HEADER_PREFIX $token"
                )
                .build()
        )
    }

    private companion object {
        private const val OAUTH_HEADER_PREFIX = "OAuth"
    }
}
