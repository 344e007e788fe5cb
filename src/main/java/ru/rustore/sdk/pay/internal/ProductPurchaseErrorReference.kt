/*
 * Forwards each Throwable it receives to handler.handleProductPurchaseError, so the handler can
 * serve as a Function1.
 */
package ru.rustore.sdk.pay.internal

internal class ProductPurchaseErrorReference(
    private val handler: ProductPurchaseErrorHandler
) : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        handler.handleProductPurchaseError(throwable)
    }
}
