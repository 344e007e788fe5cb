package com.yandex.pay.inapps.presentation.main

import com.yandex.pay.inapps.domain.usecases.transaction.PaymentInteractor

internal interface GlobalPaymentLauncher {

    /**
     * Starts a payment with the given method for paymentUrl.
     */
    fun launchPayment(
        method: PaymentInteractor.Method,
        paymentUrl: String,
    )

    fun close()

    /** Ends the whole payment flow: the payment activity's own finish. */
    fun finish()
}
