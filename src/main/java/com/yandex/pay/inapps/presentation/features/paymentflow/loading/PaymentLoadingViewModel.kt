/*
 * Drives the payment-flow loading screen from the payment interactor's transaction state stream.
 * At construction the view model starts collecting that stream inside collectIntents and hands
 * each value to a private collector that holds the view model state. Loading states copy their
 * title, subtitle and back-button flag into the screen state, and going back finishes the flow
 * through the finish handler.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.loading

import finish.FinishHandler
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.domain.usecases.transaction.PaymentInteractor
import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionState
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.FlowCollector
import store.ViewModelState
import store.collectIntents
import store.emitState
import ui.loading.LoadingState
import ui.loading.LoadingViewModel
import com.yandex.pay.inapps.base.presentation.features.loading.LoadingSideEffect
import user.GetUserDetailsUseCase

internal class PaymentLoadingViewModel @AssistedInject constructor(
    storeConfig: StoreConfig,
    router: FullscreenRouter,
    getUserDetailsUseCase: GetUserDetailsUseCase,
    private val paymentInteractor: PaymentInteractor,
    private val finishHandler: FinishHandler,
) : LoadingViewModel(storeConfig, router, getUserDetailsUseCase) {

    init {
        // Runs during construction, so the subscription exists as soon as the view model does.
        observeTransactionState()
    }

    private fun observeTransactionState() {
        collectIntents {
            // Passing this gives the collector the view model state it writes into.
            paymentInteractor.paymentState.collect(TransactionStateCollector(this))
        }
    }

    override fun goBack() {
        // Overrides the base back action so that leaving the screen goes through the finish
        // handler.
        finishHandler.finish()
    }

    private class TransactionStateCollector(
        private val viewModelState: ViewModelState<LoadingState, LoadingSideEffect>
    ): FlowCollector<Any?> {
        override suspend fun emit(value: Any?) {
            // The cast expects only TransactionState values; anything else throws
            // ClassCastException and stops the collection.
            handleTransactionState(value as TransactionState)
        }

        // Only the loading transaction state updates the screen; all others are ignored.
        private suspend fun handleTransactionState(state: TransactionState) {
            when (state) {
                is TransactionState.Cancelled -> {}
                is TransactionState.BillingEmailRequest -> {}
                is TransactionState.Error -> {}
                is TransactionState.Fingerprinting -> {}
                is TransactionState.Completed -> {}
                is TransactionState.Idle -> {}
                is TransactionState.Success -> {}
                is TransactionState.ThreeDSChallenge -> {}
                is TransactionState.NewSbpTokenRequest -> {}
                is TransactionState.TfaCodeChallenge -> {}
                is TransactionState.AddNewCardChallenge -> {}
                is TransactionState.Loading -> viewModelState.emitState {
                    // copy keeps every other field of the current state and replaces only these
                    // three.
                    this.state.copy(
                        titleId = state.titleTextId,
                        subTitleId = state.subTitleTextId,
                        isBackButtonEnabled = state.isBackButtonEnabled,
                    )
                }
            }
        }

    }

    /**
     * Takes no runtime arguments; Dagger generates the implementation that builds the view model
     * from injected dependencies.
     */
    @AssistedFactory
    interface Factory : IViewModelFactory.IEmptyArgsViewModelFactory<PaymentLoadingViewModel>

}
