/*
 * Drives the login onboarding screen. It reports shown and cancelled analytics events and finishes
 * the flow on return. After a successful authorization it starts a new root chain with the payment
 * limits screen. A boolean state flow, toggled by the fragment's pause and resume calls, makes
 * that navigation wait until the screen is in the foreground.
 */
package com.yandex.pay.inapps.presentation.features.onboarding

import androidx.lifecycle.SavedStateHandle
import analytics.events.AnalyticsEvent
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.feature.auth.api.AuthFeature
import com.yandex.pay.inapps.feature.auth.api.model.AuthorizationFlowEvent
import com.yandex.pay.inapps.presentation.navigation.api.PaymentFeature
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import app.factory.viewmodel.MetricaReporter2
import finish.FinishHandler
import store.collectIntents
import vm.StoreViewModel

internal class LoginOnBoardingViewModel @AssistedInject constructor(
    storeConfig: StoreConfig,
    router: FullscreenRouter,
    private val authFeature: AuthFeature,
    private val destinations: Map<Class<*>, @JvmSuppressWildcards Any>,
    @Assisted private val savedStateHandle: SavedStateHandle,
    private val metrica: MetricaReporter2,
    private val finishPaymentHandler: FinishHandler,
) : StoreViewModel<LoginOnBoardingUiState, LoginOnBoardingSideEffect>(
    storeConfig = storeConfig,
    router = router,
    state = LoginOnBoardingUiState.Initial,
    metricaReporter = metrica,
    authFeature = authFeature
) {
    /**
     * Starts false, so navigation never fires before the first onResumed call.
     */
    private val loginStateFlow = MutableStateFlow(false)

    override fun onClose() {
        finishPaymentHandler.finish()
        metrica.reportEvent(AnalyticsEvent.UnauthorizedOnboardingCancelled)
    }

    override fun startAuthorization(source: String) {
        collectIntents {
            // Suspends until the events flow emits, then stops collecting after that one event.
            val event = authFeature.events.first()
            // A cancellation, or any event other than success, ends the block without navigating
            // and leaves the user on this screen.
            if (event == AuthorizationFlowEvent.Cancelled) return@collectIntents

            if (event !is AuthorizationFlowEvent.Succeeded) return@collectIntents

            // Navigate only once the screen is resumed again
            loginStateFlow.first { it }

            // The destinations map must hold a PaymentFeature under its class key; a missing entry
            // makes this cast fail.
            val paymentFeature = destinations[PaymentFeature::class.java] as PaymentFeature
            router.newRootChain(paymentFeature.paymentLimits())
        }
    }

    fun onPaused() {
        loginStateFlow.value = false
    }

    fun onResumed() {
        loginStateFlow.value = true
    }

    fun onScreenShown() {
        metrica.reportEvent(AnalyticsEvent.UnauthorizedOnboardingShown)
    }

    /**
     * Dagger generates this factory and takes the SavedStateHandle as the assisted argument.
     */
    @AssistedFactory
    interface Factory : IViewModelFactory.ISavedStateHandleViewModelFactory<LoginOnBoardingViewModel>
}
