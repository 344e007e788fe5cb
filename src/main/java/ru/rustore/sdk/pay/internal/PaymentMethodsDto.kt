/*
 * Available payment methods, plus an optional selected one.
 */
package ru.rustore.sdk.pay.internal

internal data class PaymentMethodsDto(
    val availablePaymentMethods: List<PaymentMethod2>,
    val selectedPaymentMethod: PaymentMethod2?
)
