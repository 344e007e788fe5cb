package com.yandex.pay.inapps.presentation.features.paymentwebview

/**
 * The payment web view: waiting for the redirect id, preparing the page, showing it.
 */
internal sealed interface PaymentWebViewState {
    object Loading : PaymentWebViewState

    object Initializing : PaymentWebViewState

    object Content : PaymentWebViewState
}
