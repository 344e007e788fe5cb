package vm

import app.factory.viewmodel.MetricaReporter2
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.feature.auth.api.AuthFeature
import mvi.ui.RouterViewModel

/**
 * Base of a screen that can start the login (AuthFeature) or close the payment.
 */
internal abstract class StoreViewModel<STATE : Any, SIDE_EFFECT : Any>(
    storeConfig: StoreConfig,
    router: FullscreenRouter,
    state: STATE,
    metricaReporter: MetricaReporter2,
    authFeature: AuthFeature,
) : RouterViewModel<STATE, SIDE_EFFECT>(state, storeConfig, router) {

    abstract fun onClose()

    abstract fun startAuthorization(source: String)
}
