package viewmodel

import app.factory.viewmodel.MetricaReporter2
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.feature.auth.api.AuthFeature
import kotlinx.coroutines.flow.first
import mvi.ui.RouterViewModel
import store.collectIntents

/**
 * A router view model that can send the user to the login flow (the account row of the settings
 * screen).
 */
internal abstract class BaseViewModel<STATE : Any, SIDE_EFFECT : Any>(
    storeFactory: StoreConfig,
    viewState: STATE,
    metrica: MetricaReporter2,
    private val authFeature: AuthFeature,
    router: FullscreenRouter,
) : RouterViewModel<STATE, SIDE_EFFECT>(viewState, storeFactory, router) {

    /**
     * Opens the login flow from the screen named; reading the auth feature's events starts it, and
     * the first event (signed in or cancelled) ends the wait.
     */
    protected fun openScreen(screenName: String) {
        collectIntents {
            authFeature.events.first()
        }
    }
}
