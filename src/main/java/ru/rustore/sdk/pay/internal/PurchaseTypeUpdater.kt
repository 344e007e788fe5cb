/*
 * Changes the purchase type of the product purchase held in the repository's cached data source.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseType

internal class PurchaseTypeUpdater(
    private val repository: ProductPurchaseRepository,
) {
    fun updatePurchaseType(purchaseType: PurchaseType) {
        // When nothing is cached, the safe call keeps null. Otherwise a copy differing only in
        // purchaseType replaces the cached value.
        repository.cachedDataSource.productPurchase = repository.cachedDataSource.productPurchase?.copy(purchaseType = purchaseType)
    }
}
