/*
 * Defines the authorization contract: implementers supply the current AuthorizationState, a
 * StateFlow of that state, signIn and refreshToken. The default methods build on
 * getAuthorizationState to give an authorized flag, the raw token string, and a call that runs
 * only when a token is available. Each default method reads the state once per call, so its result
 * reflects the state at that moment.
 */
package com.yandex.pay.inapps.core.auth.repository

import com.yandex.pay.inapps.core.auth.model.AuthorizationState
import kotlinx.coroutines.flow.StateFlow
import oauth.OAuthToken

interface IAuthFacade {
    fun isAuthorized(): Boolean {
        return getAuthorizationState() is AuthorizationState.Authorized
    }

    fun getToken(): String? {
        val state: AuthorizationState = getAuthorizationState()
        val authorized: AuthorizationState.Authorized? = (state as? AuthorizationState.Authorized)
        // Null whenever the state is not Authorized; otherwise this is the token's string value.
        return authorized?.token?.value
    }

    /**
     * Выполняет [make] с токеном текущей авторизации.
     * @return результат [make], либо null, если пользователь не авторизован
     */
    suspend fun execute(make: suspend (OAuthToken) -> Unit): Any? {
        val state: AuthorizationState = getAuthorizationState()
        val authorized: AuthorizationState.Authorized? = (state as? AuthorizationState.Authorized)
        if (authorized == null) {
            return null
        }
        val token: OAuthToken = authorized.token
        return make(token)
    }

    suspend fun signIn(token: String): Any

    fun getAuthorizationState(): AuthorizationState

    fun getStateFlow(): StateFlow<AuthorizationState>

    suspend fun refreshToken(): Any
}
