/*
 * Pairs each incoming PaymentExtras with the ProductPurchase fixed at construction, with the
 * extras first.
 */
package ru.rustore.sdk.pay.internal

internal class PaymentExtrasMapper(
    val productPurchase: ProductPurchase,
) : (PaymentExtras) -> Pair<PaymentExtras, ProductPurchase> {

    override fun invoke(paymentExtras: PaymentExtras) = paymentExtras to productPurchase
}
