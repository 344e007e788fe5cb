/*
 * Routes each received Throwable to the purchase error handler's handleProductPurchaseError
 * method.
 */
package ru.rustore.sdk.pay.internal

internal class ProductPurchaseErrorFunction(
    private val handler: PurchaseErrorHandler
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        handler.handleProductPurchaseError(throwable)
    }
}
