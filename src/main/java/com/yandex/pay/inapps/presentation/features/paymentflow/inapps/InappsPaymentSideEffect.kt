/*
 * Side effects of the in-app payment screen; the Ui branch holds those aimed at the view.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.inapps

import com.yandex.pay.inapps.domain.usecases.transaction.PaymentInteractor

internal sealed interface InappsPaymentSideEffect {

    object NoOp : InappsPaymentSideEffect

    /**
     * Pairs the payment method with the URL to open.
     */
    data class LaunchPaymentFlow(
        val method: PaymentInteractor.Method,
        val paymentUrl: String
    ) : InappsPaymentSideEffect

    sealed interface Ui : InappsPaymentSideEffect {

        object UiNoOp : Ui

    }

}
