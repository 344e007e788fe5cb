/*
 * Drives the payment activity on top of PaymentViewModel. At construction it resolves the NFC
 * feature from the feature registry, calls onStop on the performance logger, creates a form id
 * with a start-form metric and begins watching connectivity. Connectivity changes become snackbar
 * events on the shared emitter, which the activity reads through getSnackbarDataObserver. The
 * activity pairs registerNavigator with unregisterNetworkObservers, which switch the network
 * observer and the held navigator together. onCleared reverses the construction steps: it clears
 * the form id, calls onStart on the logger and reports the close-form metric.
 */
package com.yandex.pay.inapps.presentation.main

import android.content.res.Configuration
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandle
import app.factory.viewmodel.MetricaReporter2
import app.features2.FeatureComponents
import app.paymentflow.PaymentViewModel
import app.resourceids.IconIds
import strings.StringRes
import analytics.PaymentSignal
import com.google.android.material.snackbar.Snackbar
import com.yandex.pay.inapps.R
import com.yandex.pay.inapps.base.core.contracts.IPerfomanceLogger
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarDataEmitter
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarDataObserver
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarEvent
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.NavigatorHolder
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenNavigator
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.core.network.connectivity.NetworkConnection
import com.yandex.pay.inapps.core.network.connectivity.NetworkConnectionObserver
import com.yandex.pay.inapps.domain.usecases.transaction.PaymentInteractor
import com.yandex.pay.inapps.feature.nfc.api.NfcFeature
import com.yandex.pay.inapps.core.di.feature.FeatureFactory
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import form.FormIdHolder
import payment.result.PaymentResultRepositoryImpl
import restart.RestartPaymentHandler
import store.collectIntents

/**
 * Router, storeConfig, paymentInteractor, restartPaymentHandler, destinations and
 * paymentResultRepository are only handed to PaymentViewModel, while metrica is shared with it.
 */
internal class YPayActivityViewModel @AssistedInject constructor(
    storeConfig: StoreConfig,
    featuresFactoriesHolder: FeatureComponents,
    router: FullscreenRouter,
    paymentInteractor: PaymentInteractor,
    restartPaymentHandler: RestartPaymentHandler,
    destinations: Map<Class<*>, @JvmSuppressWildcards Any>,
    paymentResultRepository: PaymentResultRepositoryImpl,
    @Assisted private val savedStateHandle: SavedStateHandle,
    private val formIdHolder: FormIdHolder,
    private val metrica: MetricaReporter2,
    private val perfomanceMetricsLogger: IPerfomanceLogger,
    private val snackbarDataObserver: SnackbarDataObserver,
    private val navigatorHolder: NavigatorHolder<@JvmSuppressWildcards FullscreenNavigator>,
    private val snackbarDataEmitter: SnackbarDataEmitter,
    private val networkConnectionObserver: NetworkConnectionObserver,
    private val networkConnection: NetworkConnection
) : PaymentViewModel(
    router,
    storeConfig,
    paymentInteractor,
    restartPaymentHandler,
    metrica,
    destinations,
    paymentResultRepository
) {

    /**
     * Set once in init and used by bindLifecycle.
     */
    private val nfcFeature: NfcFeature

    init {
        // The NFC feature must be registered. If the factory is missing or creates another type,
        // the cast to NfcFeature throws and construction fails.
        val factory = featuresFactoriesHolder.features[NfcFeature::class.java] as? FeatureFactory
        val componentHolder = factory?.create()

        nfcFeature = componentHolder as NfcFeature

        perfomanceMetricsLogger.onStop()
        initMetrics()
        collectNetworkState()
    }

    private fun initMetrics() {
        formIdHolder.createFormId()
        metrica.reportEvent(PaymentSignal.StartPaymentForm)
    }

    private fun collectNetworkState() {
        collectIntents {
            // A Connected event is rechecked with isConnected(), so it can still show the
            // no-connection snackbar. Unknown is treated as connected, and any other state emits
            // nothing.
            networkConnection.state.collect {
                if (it == NetworkConnection.State.Connected) {
                    showNetworkSnackbar(networkConnection.isConnected())
                } else if (it == NetworkConnection.State.Disconnected) {
                    showNetworkSnackbar(false)
                } else if (it == NetworkConnection.State.Unknown) {
                    showNetworkSnackbar(true)
                }
            }
        }
    }


    private fun getPaymentStartDestination(): Int {
        return R.id.payment_graph
    }

    /**
     * Id of the navigation graph that the activity starts payment in.
     */
    fun getPaymentGraphId(): Int =
        getPaymentStartDestination()

    /**
     * Lets the NFC feature follow the activity lifecycle.
     */
    fun bindLifecycle(lifecycle: Lifecycle) {
        nfcFeature.bindLifecycle(lifecycle)
    }

    private fun showNetworkSnackbar(hasConnection: Boolean) {
        // Without a connection, this shows an indefinite snackbar with the no-connection icon, so
        // it has no timeout. With a connection, it emits only the same title through emitTitle.
        if (hasConnection.not()) {
            snackbarDataEmitter.emit(
                SnackbarEvent.Show(
                    titleRes = StringRes.noConnectionTitle,
                    duration = Snackbar.LENGTH_INDEFINITE,
                    iconRes = IconIds.noConnectionIcon
                )
            )
        } else {
            snackbarDataEmitter.emitTitle(StringRes.noConnectionTitle)
        }
    }

    /**
     * Counterpart of registerNavigator: it stops the network observer and removes the held
     * navigator.
     */
    fun unregisterNetworkObservers() {
        networkConnectionObserver.onDisconnected()
        navigatorHolder.removeNavigator()
    }

    fun registerNavigator(navigator: FullscreenNavigator) {
        networkConnectionObserver.onConnected()
        navigatorHolder.setNavigator(navigator)
    }

    fun getSnackbarDataObserver(): SnackbarDataObserver = snackbarDataObserver

    /**
     * Forwards the new configuration to the performance logger from inside collectIntents.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        collectIntents {
            perfomanceMetricsLogger.onConfigurationChanged(newConfig)
        }
    }

    override fun onCleared() {
        super.onCleared()
        formIdHolder.clearFormId()
        perfomanceMetricsLogger.onStart()
        metrica.reportEvent(PaymentSignal.ClosePaymentForm)
    }

    /**
     * Dagger supplies every dependency except the SavedStateHandle, which the caller passes in.
     */
    @AssistedFactory
    interface Factory : IViewModelFactory.ISavedStateHandleViewModelFactory<YPayActivityViewModel>
}
