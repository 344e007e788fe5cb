/*
 * View model for the NFC scan screen that reports user actions as metrics events and navigates
 * back on request. Call createRouter before onBackPressed, onCancelPressed or onSuccessClosed,
 * because router is lateinit and those methods call goBack on it. The NFC state is tracked only
 * through onNfcStateChanged, which records the first report and watches for a switch from off to
 * on.
 */
package com.yandex.pay.inapps.feature.nfc.impl.internal.presentation

import androidx.lifecycle.ViewModel
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.core.navigation.Router
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import events.BackPressedEvent
import events.CancelPressedEvent
import events.HelpPressedEvent
import events.LearnMoreEvent
import events.NfcStateChangedEvent
import events.PermissionRequestedEvent
import events.ScreenOpenedEvent
import events.SuccessClosedEvent
import app.factory.viewmodel.MetricaReporter2
import nfc.NfcController
import app.navigation2.RouterProvider

class NfcScannerViewModel @AssistedInject constructor(
    private val featureRouterProvider: RouterProvider,
    private val metrica: MetricaReporter2,
    val nfcController: NfcController
) : ViewModel() {

    /**
     * Stays null until the first NFC state report and then keeps that first value.
     */
    private var nfcAvailable: Boolean? = null

    private lateinit var router: Router

    fun createRouter(hasBottomSheet: Boolean) {
        router = featureRouterProvider.selectRouter(hasBottomSheet)
    }

    /**
     * The screen-open event is reported once, when the view model is created.
     */
    init {
        metrica.reportEvent(ScreenOpenedEvent)
    }

    /**
     * Goes back before reporting, while the cancel and success-close handlers report first.
     */
    fun onBackPressed() {
        router.goBack()
        metrica.reportEvent(BackPressedEvent)
    }

    fun onCancelPressed() {
        metrica.reportEvent(CancelPressedEvent)
        router.goBack()
    }

    fun onHelpPressed() {
        metrica.reportEvent(HelpPressedEvent)
    }

    fun onSuccessClosed() {
        metrica.reportEvent(SuccessClosedEvent)
        router.goBack()
    }

    fun onLearnMoreClicked() {
        metrica.reportEvent(LearnMoreEvent)
    }

    fun onNfcStateChanged(isNfcAvailable: Boolean) {
        // Example: a first call with false stores false. Every later call with true then reports
        // PermissionRequestedEvent, since the stored value stays false.
        if (nfcAvailable == false && isNfcAvailable) {
            metrica.reportEvent(PermissionRequestedEvent)
        }

        // Only the first state is stored and reported. Later calls skip this block.
        if (nfcAvailable == null) {
            nfcAvailable = isNfcAvailable
            metrica.reportEvent(NfcStateChangedEvent(isNfcAvailable))
        }
    }

    @AssistedFactory
    interface Factory : IViewModelFactory.IEmptyArgsViewModelFactory<NfcScannerViewModel>
}
