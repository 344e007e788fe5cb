/*
 * Exposes mapToPaymentState as a function object from a PaymentMethod to an untyped result.
 */
package ru.rustore.sdk.pay.internal

internal object PaymentStateMapper : (PaymentMethod) -> Any {
    override fun invoke(paymentMethod: PaymentMethod): Any = mapToPaymentState(paymentMethod)
}
