/*
 * Turns the payment state into the screen's 3-DS UI state. Each ThreeDSChallenge emission becomes
 * an Open3DS state carrying the challenge URL, headers, cookies and JavaScript interfaces. Every
 * other transaction state is ignored. The description starts with all fields null and is never
 * changed here. Closing and going back share one path: the payment is reset, and the router is
 * sent to the payment limits screen.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.sollavia

import com.yandex.pay.inapps.base.presentation.sollavia.Confirm3dsSideEffect
import com.yandex.pay.inapps.base.presentation.sollavia.Confirm3dsUiState
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.domain.usecases.transaction.PaymentInteractor
import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionState
import com.yandex.pay.inapps.feature.webview.api.WebViewFacadeProvider
import com.yandex.pay.inapps.presentation.navigation.api.PaymentFeature
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import mvi.ui.RouterViewModel
import sollavia.Description
import sollavia.State
import store.collectIntents

/**
 * The 3-DS screen: opens the challenge page of the payment's ThreeDSChallenge state; closing it
 * resets the payment and returns to the payment sheet.
 */
internal class PaymentConfirm3dsViewModel @AssistedInject constructor(
    storeConfig: StoreConfig,
    router: FullscreenRouter,
    private val paymentInteractor: PaymentInteractor,
    val webViewFacadeProvider: WebViewFacadeProvider,
    private val destinations: Map<Class<*>, @JvmSuppressWildcards Any>,
) : RouterViewModel<State, Confirm3dsSideEffect>(
    initialState = State(Description(title = null, subTitle = null, step = null), Confirm3dsUiState.Idle),
    storeConfig = storeConfig,
    router = router,
) {

    /**
     * Collection starts in init, so challenges emitted from the moment of creation are seen. A
     * later challenge replaces the previous Open3DS, while non-challenge states keep the last one
     * on screen.
     */
    init {
        collectIntents {
            paymentInteractor.paymentState.collect { transactionState ->
                if (transactionState is TransactionState.ThreeDSChallenge) reduce {
                    // Only confirm3dsUiState is replaced, and the description carries over as it
                    // is.
                    state.copy(
                        confirm3dsUiState = Confirm3dsUiState.Open3DS(
                            challengeUrl = transactionState.challengeUrl,
                            additionalHttpHeaders = transactionState.headers,
                            additionalCookies = transactionState.cookies,
                            postMessageJavascriptInterfaces = transactionState.postMessageJavascriptInterfaces,
                        )
                    )
                }
            }
        }
    }

    /**
     * The close button takes exactly the same path as back navigation.
     */
    fun onCloseClick() = goBack()

    override fun goBack() {
        // Reset runs before navigation. The destinations map must hold a PaymentFeature under its
        // class key, or the cast throws.
        paymentInteractor.reset()
        router.navigateTo((destinations[PaymentFeature::class.java] as PaymentFeature).paymentLimits())
    }

    /**
     * Creation takes no arguments, and every dependency comes from the constructor injection
     * above.
     */
    @AssistedFactory
    interface Factory : IViewModelFactory.IEmptyArgsViewModelFactory<PaymentConfirm3dsViewModel>
}
