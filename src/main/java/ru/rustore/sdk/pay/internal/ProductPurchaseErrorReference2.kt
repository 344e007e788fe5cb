/*
 * Function object that forwards any error it receives to the handler's handleProductPurchaseError.
 */
package ru.rustore.sdk.pay.internal

private class ProductPurchaseErrorReference2(
    private val handler: ProductPurchaseErrorHandler,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        handler.handleProductPurchaseError(error)
    }
}
