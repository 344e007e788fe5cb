/*
 * Adapts the receiver's handleProductPurchaseError into a (Throwable) -> Unit handler that
 * forwards each error unchanged.
 */
package ru.rustore.sdk.pay.internal

internal class ProductPurchaseErrorHandlerRef(
    private val receiver: PurchaseDependencies
) : (Throwable) -> Unit {

    override fun invoke(testException: Throwable) {
        receiver.handleProductPurchaseError(
            testException
        )
    }
}
