/*
 * Keeps the authorization state in a StateFlow that starts from the token stored at construction.
 * signIn saves the token and then emits Authorized. refreshToken deletes the stored token and then
 * emits Unauthorized.
 */
package auth.token

import com.yandex.pay.inapps.core.auth.model.AuthorizationState
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import com.yandex.pay.inapps.core.auth.repository.IAuthTokenRepository
import kotlinx.coroutines.flow.MutableStateFlow
import oauth.OAuthToken

internal class TokenAuthFacade(
    private val tokenRepository: IAuthTokenRepository,
) : IAuthFacade {

    /**
     * getToken runs only here, so a token saved through the repository by other code later is not
     * reflected until signIn or refreshToken emits.
     */
    private val state: MutableStateFlow<AuthorizationState> =
        MutableStateFlow(tokenRepository.getToken().mapToState())


    override suspend fun signIn(token: String) = saveToken(token)

    override suspend fun refreshToken() = clearState()

    override fun getAuthorizationState() = state.value

    override fun getStateFlow() = state


    private fun String?.mapToState(): AuthorizationState =
        if (this == null) AuthorizationState.Unauthorized
        else AuthorizationState.Authorized(OAuthToken(this))

    /**
     * The token is persisted before the emit, so a collector that reads the repository on the new
     * state already finds it stored.
     */
    private suspend fun saveToken(token: String) {
        tokenRepository.saveToken(token)
        state.emit(token.mapToState())
    }

    private suspend fun clearState() {
        tokenRepository.clearToken()
        state.emit(null.mapToState())
    }

}
