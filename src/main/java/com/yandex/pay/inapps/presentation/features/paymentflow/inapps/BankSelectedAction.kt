/*
 * Forwards the bank the user picked to the pending SBP token request. It waits on the interactor's
 * payment state for a NewSbpTokenRequest, looks up the chosen id among the repository's discount
 * models, and emits the match into that request's bridge flow. A missing bridge or bank is
 * reported to metrica instead, followed by a NoOp side effect and a default snackbar.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.inapps

import banks.DiscountModels
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarEvent
import com.yandex.pay.inapps.base.data.repositories.banks.AvailablePaymentsBanksRepository
import com.yandex.pay.inapps.base.presentation.features.payment.sbp.SelectedBankIdResult
import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionState
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import payment.state.InappsPaymentState
import store.ViewModelState
import store.sendIntent

/**
 * Action that is triggered on an event of bank selected
 */
internal class BankSelectedAction(
    private val result: SelectedBankIdResult,
    private val model: InappsPaymentViewModel
) {

    suspend operator fun invoke(viewModelState: ViewModelState<InappsPaymentState, InappsPaymentSideEffect>) {
        // Any result other than Selected stops here, but only Cancelled also sends NoOp.
        if (result !is SelectedBankIdResult.Selected) {
            if (result is SelectedBankIdResult.Cancelled) {
                viewModelState.sendIntent(InappsPaymentSideEffect.NoOp)
            }
            return
        }
        // Suspends until the payment state emits a NewSbpTokenRequest and takes the first one, so
        // this call waits while none is pending.
        val paymentState = model.paymentInteractor.paymentState
            .filterIsInstance<TransactionState.NewSbpTokenRequest>()
            .first()
        val flow = paymentState.bankSelectionBridge?.sharedFlow

        // Reads only the current snapshot; outside the Data state, bank ends up null.
        val banksState = model.availablePaymentsBanksRepository.stateFlow.value
        val banks = (banksState as? AvailablePaymentsBanksRepository.State.Data)?.banksSet?.filterIsInstance<DiscountModels>()
        val bank = banks?.firstOrNull { it.item.id == result.id }

        if (flow == null) {
            model.metrica.reportException(
                NullPointerException("BankSelectionBridge"),
                "NullSelectionBridgeOnBankSelected"
            )
            viewModelState.sendIntent(InappsPaymentSideEffect.NoOp)
            model.snackbarDataEmitter.emit(SnackbarEvent.createDefaultShow())
            return
        }

        if (bank == null) {
            model.metrica.reportMessage("NullBankOnBankSelected")
            viewModelState.sendIntent(InappsPaymentSideEffect.NoOp)
            model.snackbarDataEmitter.emit(SnackbarEvent.createDefaultShow())
            return
        }

        flow.emit(bank)
    }
}
