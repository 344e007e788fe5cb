/*
 * Collects the authorization state flow in the given scope. For each Authorized state it fetches
 * user details with that state's token and waits for the result. When a result arrives, its uid is
 * passed to both the analytics uid provider and the RUM reporter.
 */
package auth.factory

import com.yandex.pay.inapps.base.data.middleware.Middleware
import com.yandex.pay.inapps.core.analytics.api.MetricaUidProvider
import com.yandex.pay.inapps.core.analytics.api.RumReporter
import com.yandex.pay.inapps.core.auth.model.AuthorizationState
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import app.di.storage.FetchUserDetailsUseCase
import util.awaitOrNull

internal class UserDetailsSyncMiddleware(
    private val uidProvider: MetricaUidProvider,
    private val iAuthFacade: IAuthFacade,
    private val rumReporter: RumReporter,
    private val userDetailsRepository: FetchUserDetailsUseCase,
) : Middleware {
    override fun launch(scope: CoroutineScope): Job =
        iAuthFacade.getStateFlow()
            .onEach { state ->
                when (state) {
                    is AuthorizationState.Authorized -> {
                        // If the awaited result is null, the let block is skipped and neither uid
                        // is changed.
                        userDetailsRepository
                            .getData(state.token)
                            .awaitOrNull()
                            ?.let { userDetails ->
                                uidProvider.setUid(userDetails.uid)
                                // Both receive the same uid, one after the other, before the next
                                // state is handled.
                                rumReporter.setUid(userDetails.uid)
                            }
                    }
                    else -> Unit
                }
            }
            .launchIn(scope)
}
