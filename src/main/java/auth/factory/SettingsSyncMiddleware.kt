/*
 * Collects the authorization state flow in the given scope and, for each Authorized state it
 * emits, asks the settings loader to load data with that state's token. All other states are
 * ignored.
 */
package auth.factory

import com.yandex.pay.inapps.base.data.middleware.Middleware
import com.yandex.pay.inapps.core.auth.model.AuthorizationState
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import app.settings2.SettingsLoader

internal class SettingsSyncMiddleware(
    private val userSettingsRepository: SettingsLoader,
    private val iAuthFacade: IAuthFacade,
) : Middleware {
    override fun launch(scope: CoroutineScope): Job =
        iAuthFacade.getStateFlow()
            .onEach { state ->
                when (state) {
                    is AuthorizationState.Authorized -> {
                        // The call runs inside onEach, so the next state is not handled until it
                        // returns, and its result is discarded.
                        userSettingsRepository.getData(state.token)
                    }
                    else -> Unit
                }
            }
            .launchIn(scope)
}
