/*
 * Stores each application purchase passed to it as the repository's cached purchase, replacing any
 * purchase cached before.
 */
package ru.rustore.sdk.pay.internal

internal class ApplicationPurchaseStore(
    val repository: PurchaseRepository,
) : (ApplicationPurchase) -> Unit {
    override fun invoke(applicationPurchase: ApplicationPurchase) {
        repository.cachedDataSource.applicationPurchase = applicationPurchase
    }
}
