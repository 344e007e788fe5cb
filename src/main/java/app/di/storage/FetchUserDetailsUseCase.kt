/*
 * Caches user details on the IO scope through DeferredCache for the session scope. loadFromSource
 * fetches them with NetworkDrawableRequest.
 */
package app.di.storage

import javax.inject.Inject
import com.yandex.pay.inapps.core.di.scopes.SessionScope
import app.state.DeferredCache
import api.requests.NetworkDrawableRequest
import user.profile.UserDetails
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes
import oauth.OAuthToken

@SessionScope
internal class FetchUserDetailsUseCase @Inject constructor(
    private val scopes: CoroutineScopes,
    private val getUserDetailsUseCase: NetworkDrawableRequest,
) : DeferredCache<OAuthToken, UserDetails>(scopes.ioScope) {
    /**
     * The OAuthToken argument is not forwarded; the request always runs with Unit.
     */
    override suspend fun loadFromSource(data: OAuthToken) = getUserDetailsUseCase.execute(Unit)
}
