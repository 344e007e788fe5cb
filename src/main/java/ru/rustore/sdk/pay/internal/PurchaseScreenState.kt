/*
 * Models the purchase screen as either Empty, a stateless singleton, or Content. Content carries
 * the purchase, its payment methods, an optional active method and product display text.
 */
package ru.rustore.sdk.pay.internal

internal sealed interface PurchaseScreenState {
    object Empty : PurchaseScreenState

    data class Content(
        val productPurchase: ProductPurchase,
        val methods: List<PaymentMethod>,
        val activePayMethod: ActivePaymentMethod?,
        val productImageUrl: String,
        val productTitle: String,
    ) : PurchaseScreenState
}
