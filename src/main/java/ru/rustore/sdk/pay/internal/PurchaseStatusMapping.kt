/*
 * Reduces a purchase status from any of three status enums to a two-valued availability result.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.ApplicationPurchaseStatus
import ru.rustore.sdk.pay.model.ProductPurchaseStatus
import ru.rustore.sdk.pay.model.PurchaseStatus
import ru.rustore.sdk.pay.model.SubscriptionPurchaseStatus

internal class PurchaseStatusMapping(
    purchaseStatusSource: PurchaseStatusSource,
) : (PurchaseStatus) -> PurchaseAvailabilityResult2 {
    override fun invoke(status: PurchaseStatus): PurchaseAvailabilityResult2 {
        // Matching is by equality against specific enum constants. For example,
        // ProductPurchaseStatus.PAID gives Available, while any status not listed here gives
        // NotAvailable.
        return when (status) {
            ApplicationPurchaseStatus.CONFIRMED -> PurchaseAvailabilityResult2.Available
            ProductPurchaseStatus.CONFIRMED -> PurchaseAvailabilityResult2.Available
            ProductPurchaseStatus.PAID -> PurchaseAvailabilityResult2.Available
            SubscriptionPurchaseStatus.ACTIVE -> PurchaseAvailabilityResult2.Available
            else -> PurchaseAvailabilityResult2.NotAvailable
        }
    }
}
