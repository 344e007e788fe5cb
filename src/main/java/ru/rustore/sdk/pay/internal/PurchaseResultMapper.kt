/*
 * Converts a purchase result into the value returned to the caller, or into the exception the
 * caller receives. A success yields the purchase from its DTO. A cancelled or failed outcome is
 * thrown as the matching RuStore payment exception, carrying that outcome's ids and details. Any
 * other result type is logged through the presenter's logger and then thrown as a common
 * exception.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.RuStorePaymentException

internal class PurchaseResultMapper(
    private val presenter: PurchaseResultPresenter
) : (PurchaseResult) -> Any {
    override fun invoke(purchaseResult: PurchaseResult): Any =
        when (purchaseResult) {
            is PurchaseResult.Outcome.Success -> {
                purchaseResult.dto.purchase
            }

            is PurchaseResult.Outcome.Cancelled -> {
                // Cancellation is reported by throwing, so callers see it on the error path and
                // never as a returned value.
                throw RuStorePaymentException.ProductPurchaseCancelled(
                    purchaseId = purchaseResult.purchaseId,
                    invoiceId = purchaseResult.invoiceId,
                    orderId = purchaseResult.orderId,
                )
            }

            is PurchaseResult.Outcome.Failed -> {
                // The failure's cause is passed along, so the original error stays reachable from
                // the thrown exception.
                throw RuStorePaymentException.ProductPurchaseException(
                    orderId = purchaseResult.orderId,
                    purchaseId = purchaseResult.purchaseId,
                    productId = purchaseResult.productId,
                    invoiceId = purchaseResult.invoiceId,
                    quantity = purchaseResult.quantity,
                    purchaseType = purchaseResult.purchaseType,
                    isSandbox = purchaseResult.isSandbox,
                    productType = purchaseResult.productType,
                    cause = purchaseResult.cause,
                )
            }

            else -> {
                // Reached for any PurchaseResult subtype not matched above; the message names that
                // subtype's class.
                val exception = RuStorePaymentException.RuStorePaymentCommonException(
                    "Incorrect type of purchase result: ${purchaseResult::class.java.simpleName}",
                )
                val logger = presenter.logger
                // The exception is logged before it is thrown, so the message is recorded even if
                // the caller swallows the exception.
                logger.delegate.error(exception)
                throw exception
            }
        }
}
