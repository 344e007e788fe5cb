/*
 * Store behind the splash flow's server error screen. Cancel ends the flow with a cancelled
 * result. Retry first triggers a middleware update, then looks up the payment feature and
 * navigates to payment confirmation. That navigation replaces the whole payment graph on the back
 * stack.
 */
package com.yandex.pay.inapps.presentation.features.splashflow.servererror

import androidx.navigation.NavOptions
import com.yandex.pay.inapps.R
import com.yandex.pay.inapps.YPayResult
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarDataEmitter
import com.yandex.pay.inapps.base.data.middleware.update.MiddlewaresUpdateTrigger
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.presentation.navigation.api.PaymentFeature
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import app.ui.error.BackendErrorStore
import values.SessionId
import com.yandex.pay.inapps.base.R as UiR

/**
 * The view model of [SplashServerErrorFragment].
 */
internal class SplashServerErrorViewModel @AssistedInject constructor(
    storeConfig: StoreConfig,
    sessionId: SessionId,
    snackbarDataEmitter: SnackbarDataEmitter,
    override val router: FullscreenRouter,
    private val middlewaresUpdateTrigger: MiddlewaresUpdateTrigger,
    private val destinations: Map<Class<*>, @JvmSuppressWildcards Any>,
) : BackendErrorStore(storeConfig, router, sessionId, snackbarDataEmitter) {

    override fun onCancelRequested() {
        // Cancelling closes the flow by handing YPayResult.Cancelled to the router.
        router.finishWithResult(YPayResult.Cancelled)
    }

    override fun onRetryRequested() {
        // The update is triggered before navigation, so the confirmation screen opens after the
        // refresh has been requested.
        middlewaresUpdateTrigger.trigger()
        (destinations[PaymentFeature::class.java] as PaymentFeature).run {
            // The confirmation destination is copied with new navOptions: it slides in from the
            // right, and the old screen slides out to the left. popUpTo payment_graph inclusive
            // removes the payment graph's entries, this screen included.
            router.navigateToGlobal(
                paymentConfirmation().copy(
                    navOptions = NavOptions.Builder()
                        .setEnterAnim(UiR.anim.ym_base_slide_in_right)
                        .setExitAnim(UiR.anim.ym_base_slide_out_left)
                        .setPopUpTo(R.id.payment_graph, true)
                        .build(),
                )
            )
        }
    }

    /**
     * The assisted factory takes no assisted arguments, so Dagger generates a plain create() for
     * the fragment to call.
     */
    @AssistedFactory
    interface Factory : IViewModelFactory.IEmptyArgsViewModelFactory<SplashServerErrorViewModel>
}
