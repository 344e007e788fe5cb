/*
 * Forwards a non-null active payment method to the listener; a null method is ignored.
 */
package ru.rustore.sdk.pay.internal

internal class PaymentCallback(
    private val listener: ProductPurchaseErrorHandler
) : (ActivePaymentMethod?) -> Unit {

    override fun invoke(paymentMethod: ActivePaymentMethod?) {
        paymentMethod?.let { listener.handle(it) }
    }
}
