package ru.rustore.sdk.pay.internal

/**
 * Keeps the network source, cached source and purchase mappers together.
 */
internal class PurchaseRepository(
    private val networkDataSource: NetworkDataSource,
    private val cachedDataSource: CachedDataSource,
    private val applicationPurchaseMapper: PurchaseMappers
) {

}
