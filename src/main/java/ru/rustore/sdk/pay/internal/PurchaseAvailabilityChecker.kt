/*
 * Decides whether a purchase can proceed for a session, judging only by its payment token.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseAvailabilityResult
import ru.rustore.sdk.pay.model.RuStorePaymentException

internal object PurchaseAvailabilityChecker : (Session) -> PurchaseAvailabilityResult {
    override fun invoke(session: Session): PurchaseAvailabilityResult {
        return when {
            // Only a zero-length token is rejected. A token of " " is not empty, so it yields
            // Available.
            session.paymentToken.isEmpty() -> PurchaseAvailabilityResult.Unavailable(
                RuStorePaymentException.EmptyPaymentTokenException()
            )

            else -> PurchaseAvailabilityResult.Available
        }
    }
}
