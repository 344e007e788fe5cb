/*
 * Checks that a reported cancelled purchase id matches the id this instance was built with. On a
 * mismatch it reports an error and throws.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException

internal class PurchaseCancellationCheck(
    private val purchaseId: PurchaseId,
    private val owner: PurchaseCancellationOwner
) : (PurchaseId) -> Unit {

    override fun invoke(cancelledPurchaseId: PurchaseId) {
        // Equal ids return silently. On a mismatch the exception is reported under the owner
        // logger's tag before it is thrown, so the caller also receives it.
        if (cancelledPurchaseId != purchaseId) {
            val e = RuStorePaymentException.RuStorePaymentCommonException(
                "Mismatched purchase id on purchase cancellation"
            )
            owner.logger.also { ErrorReporter.instance.report(it.tag, e) }
            throw e
        }
    }
}
