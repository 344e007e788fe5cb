/*
 * A session-scoped DeferredCache on the IO scope that loads payment settings keyed by OAuth token.
 * loadFromSource passes the token's value string to loadSettings, which executes the user settings
 * request with Unit and returns its Result unchanged.
 */
package app.settings2

import javax.inject.Inject
import com.yandex.pay.inapps.core.di.scopes.SessionScope
import app.state.DeferredCache
import api.requests.UserSettingsRequest
import app.settings.PaymentSettings
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes
import oauth.OAuthToken

@SessionScope
internal class SettingsLoader @Inject constructor(
    scopes: CoroutineScopes,
    private val getUserSettingsUseCase: UserSettingsRequest
) : DeferredCache<OAuthToken, PaymentSettings>(scopes.ioScope) {

    override suspend fun loadFromSource(input: OAuthToken): Result<PaymentSettings> {
        return loadSettings(input.value)
    }

    protected suspend fun loadSettings(token: String): Result<PaymentSettings> {
        return getUserSettingsUseCase.execute(Unit)
    }

}
