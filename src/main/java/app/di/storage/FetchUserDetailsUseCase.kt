package app.di.storage

import app.state.DeferredCache
import app.usecase5.BackendUseCaseWrapperTwo
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes
import oauth.OAuthToken

internal class FetchUserDetailsUseCase(
    private val scopes: CoroutineScopes,
    private val getUserDetailsUseCase: BackendUseCaseWrapperTwo,
) : DeferredCache<OAuthToken, Any?>(scope = scopes.ioScope) {
    /**
     * execute takes Unit, so data never reaches the backend call.
     */
    override suspend fun loadFromSource(data: OAuthToken) = getUserDetailsUseCase.execute(Unit)
}
