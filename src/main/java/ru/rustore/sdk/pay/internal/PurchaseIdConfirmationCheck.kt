/*
 * Checks that a confirmed purchase id equals the expected one. On a mismatch it logs a common
 * payment exception under the owner's logger tag, then throws it.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException

internal class PurchaseIdConfirmationCheck(
    private val expectedPurchaseId: PurchaseId,
    private val owner: ConfirmPurchaseContext,
) : (PurchaseId) -> Unit {
    override fun invoke(confirmedPurchaseId: PurchaseId) {
        if (confirmedPurchaseId != expectedPurchaseId) {
            val exception =
                RuStorePaymentException.RuStorePaymentCommonException("Mismatched purchase id on purchase confirmation")
                    .also { ErrorLogger.logError(owner.nonFatalExceptionLogger.tag, it) }
            // Throwing aborts the confirmation for the caller.
            throw exception
        }
    }
}
