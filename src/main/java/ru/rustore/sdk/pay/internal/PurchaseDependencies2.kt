/*
 * Bundles the payment, active-purchase-state and purchase-event repositories with a Logger as
 * read-only properties.
 */
package ru.rustore.sdk.pay.internal

internal class PurchaseDependencies2(
    val paymentRepository: PaymentRepository,
    val activePurchaseStateRepository: ActivePurchaseStateRepository,
    val purchaseEventRepository: PurchaseEventSource,
    val logger: Logger
)
