package com.yandex.pay.inapps

/**
 * Additional arguments for Payment session state listener
 * @property selectedPaymentMethods - Selected payment method types.
 */
data class SessionListenerArgs(val selectedPaymentMethods: List<PaymentMethodType> = listOf(PaymentMethodType.CARD))
