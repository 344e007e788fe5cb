/*
 * Wraps a ProductPurchaseRepository so it can be passed as a holder object.
 */
package ru.rustore.sdk.pay.internal

internal class RepositoryHolder3(
    val repository: ProductPurchaseRepository,
)
