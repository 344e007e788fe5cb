/*
 * Adapts a PurchaseErrorHandler into a (Throwable) -> Unit that forwards every error to its
 * application-purchase handler.
 */
package ru.rustore.sdk.pay.internal

private class PurchaseErrorHandlerReference(
    private val handler: PurchaseErrorHandler,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        handler.handleApplicationPurchaseError(error)
    }
}
