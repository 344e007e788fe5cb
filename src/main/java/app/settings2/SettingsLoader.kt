package app.settings2

import app.state.DeferredCache
import app.usecase5.BackendUseCaseWrapperOne
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes
import oauth.OAuthToken

internal class SettingsLoader(
    scopes: CoroutineScopes,
    private val getUserSettingsUseCase: BackendUseCaseWrapperOne
) : DeferredCache<OAuthToken, Any?>(scopes.ioScope) {

    /**
     * Only the token's value string is passed on.
     */
    override suspend fun loadFromSource(input: OAuthToken): Result<Any?> {
        return loadSettings(input.value)
    }

    /**
     * The use case result is returned as is, so a failed Result reaches the cache unchanged.
     */
    protected suspend fun loadSettings(token: String): Result<Any?> {
        return getUserSettingsUseCase.execute(Unit)
    }

}
