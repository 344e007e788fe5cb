/*
 * Maps each transaction state to a screen action: it hides or shows the login hint popup,
 * refreshes user details on Idle, or navigates to the payment methods screen or a QR payment
 * bottom sheet. States with no action here end in Unit.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.inapps

import app.navigation.bottomsheet2.navigateToBottomSheet
import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionState
import com.yandex.pay.inapps.presentation.navigation.api.PaymentFeature
import kotlinx.coroutines.flow.FlowCollector
import payment.state.InappsPaymentState
import store.ViewModelState

internal class TransactionStateCollector(
    val model: InappsPaymentViewModel,
    val viewModelState: ViewModelState<InappsPaymentState, InappsPaymentSideEffect>,
) : FlowCollector<TransactionState> {

    override suspend fun emit(value: TransactionState) = collectTransactionState(value)

    private suspend fun collectTransactionState(transactionState: TransactionState) {
        // Billing email requests open the payment methods route, and new SBP token requests open
        // the QR payment route in a bottom sheet with the state's qrUrl; both look up
        // PaymentFeature in model.destinations, and the cast throws if that entry has another
        // type.
        when (transactionState) {
            // The hint is hidden while a transaction is loading or after it is cancelled, and
            // shown once it completes.
            TransactionState.Cancelled, is TransactionState.Loading -> {
                model.updatePopupLoginHint(viewModelState, show = false)
            }

            TransactionState.Completed ->
                model.updatePopupLoginHint(viewModelState, show = true)

            TransactionState.Idle ->
                model.refreshUserDetails(viewModelState)

            // These states need no handling here.
            is TransactionState.Error,
            is TransactionState.Fingerprinting,
            TransactionState.Idle,
            is TransactionState.Success,
            is TransactionState.TfaCodeChallenge,
            is TransactionState.AddNewCardChallenge,
            is TransactionState.ThreeDSChallenge -> Unit

            is TransactionState.BillingEmailRequest -> model.modelRouter.navigateTo(
                (model.destinations.get(PaymentFeature::class.java) as PaymentFeature).paymentMethods()
            )

            is TransactionState.NewSbpTokenRequest -> model.modelRouter.navigateToBottomSheet(
                destinations = model.destinations,
                screenRoute = (model.destinations
                    .get(PaymentFeature::class.java) as PaymentFeature).qrPayment(
                    transactionState.qrUrl
                )
            )

            else -> Unit
        }
    }
}
