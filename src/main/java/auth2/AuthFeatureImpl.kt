/*
 * Starts the authorization flow: each read of events replaces the fullscreen router's chain with
 * the auth screen as its new root, then returns the internal observer's event flow for the caller
 * to collect.
 */
package auth2

import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.feature.auth.api.AuthFeature
import com.yandex.pay.inapps.feature.auth.api.model.AuthorizationFlowEvent
import com.yandex.pay.inapps.feature.auth.impl.internal.events.InternalAuthEventsObserver
import kotlinx.coroutines.flow.Flow
import navigation.createFullscreenNavOptions
import navigation.route.ScreenRoute

internal class AuthFeatureImpl(
    private val router: FullscreenRouter,
    private val internalAuthEventsObserver: InternalAuthEventsObserver,
) : AuthFeature {
    /**
     * Navigation runs on every property access, before anyone collects the returned flow.
     */
    override val events: Flow<AuthorizationFlowEvent>
        get() {
            router.newRootChain(
                ScreenRoute(
                    "yandex-pay://auth/fragment",
                    createFullscreenNavOptions(null)
                )
            )

            return internalAuthEventsObserver.events
        }

    companion object
}
