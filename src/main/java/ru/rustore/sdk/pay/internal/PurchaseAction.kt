/*
 * Closed set of four purchase actions, so a when over a PurchaseAction can be exhaustive without
 * an else branch.
 */
package ru.rustore.sdk.pay.internal

internal sealed interface PurchaseAction {

    data class Application(val purchase: ApplicationPurchase) : PurchaseAction

    object NoneAction : PurchaseAction

    data class Product(
        val purchase: PaymentOptions,
        val user: User?,
        val whiteLabelEnabled: Boolean
    ) : PurchaseAction

    data class UpdateSubscription(val purchase: PaymentOptions) : PurchaseAction
}
