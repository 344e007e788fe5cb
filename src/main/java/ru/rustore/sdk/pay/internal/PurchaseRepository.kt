package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.Purchase
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.map

/**
 * Keeps the network source, cached source and purchase mappers together.
 */
internal class PurchaseRepository(
    private val networkDataSource: NetworkDataSource,
    val cachedDataSource: CachedDataSource,
    private val applicationPurchaseMapper: PurchaseMappers
) {
    fun getPurchases(): Single<List<Purchase>> = networkDataSource.getPurchases(applicationPurchaseMapper)

    fun getPurchase(purchaseId: PurchaseId): Single<Purchase> =
        networkDataSource.getPurchase(purchaseId, applicationPurchaseMapper)

    /** Whether the purchase is in a state that gives the user what was bought. */
    fun isPurchaseAvailable(purchaseId: PurchaseId): Single<Boolean> =
        getPurchase(purchaseId).map { purchase ->
            PurchaseStatusMapping(this)(purchase.status) == PurchaseAvailabilityResult2.Available
        }

    /** The ways to pay for the purchase, the one chosen before, and its discount. */
    fun fetchPurchase(purchaseId: PurchaseId): Single<PaymentExtras> =
        networkDataSource.getPaymentMethods(purchaseId).map { result ->
            PaymentExtras(result.paymentMethods.available, result.paymentMethods.selected, result.discount)
        }

    fun confirmPurchase(purchaseId: PurchaseId): Single<PurchaseId> = networkDataSource.confirmPurchase(purchaseId)

    /** Whether the app has acknowledged the purchase (the server's state name), null if unknown. */
    fun getAcknowledgementState(purchaseId: PurchaseId): Single<String?> =
        networkDataSource.getAcknowledgementState(purchaseId)

    fun cancelPurchase(purchaseId: PurchaseId): Single<PurchaseId> = networkDataSource.cancelPurchase(purchaseId)
}

/** The status check reads from the purchase repository. */
internal typealias PurchaseStatusSource = PurchaseRepository
