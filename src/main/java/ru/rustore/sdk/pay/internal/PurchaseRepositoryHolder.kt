/*
 * Holds a purchase repository and a purchase event repository together; it has no behaviour.
 */
package ru.rustore.sdk.pay.internal

internal class PurchaseRepositoryHolder(
    val repository: PurchaseRepository,
    val purchaseEventRepository: PurchaseEventRepository,
)
