/*
 * Changes the purchase type of the cached application purchase by storing a modified copy back
 * into the repository's cached data source.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseType

internal class ApplicationPurchaseUpdater(
    private val repository: ApplicationPurchaseRepository,
) {

    fun updateApplicationPurchase(purchaseType: PurchaseType) {
        val applicationPurchase = repository.cachedDataSource.applicationPurchase
        // With nothing cached the call does nothing, so it never creates a purchase.
        if (applicationPurchase != null) {
            val updatedPurchase = applicationPurchase.copy(
                purchaseType = purchaseType,
            )
            repository.cachedDataSource.applicationPurchase = updatedPurchase
        }
    }
}
