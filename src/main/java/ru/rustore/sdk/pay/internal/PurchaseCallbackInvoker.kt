/*
 * Forwards a purchase result to the host's current purchase listener, mapping the product type. A
 * null purchase yields three null arguments.
 */
package ru.rustore.sdk.pay.internal

internal class PurchaseCallbackInvoker(
    private val owner: PurchaseOwner
) : Function1<ProductPurchase?, Unit> {

    override fun invoke(productPurchase: ProductPurchase?) {
        owner.run {
            val listener = this@run.host.purchaseListener.value
            listener.onPurchase(
                productPurchase?.productType?.let(ProductTypeMapper::map),
                productPurchase?.productId,
                productPurchase?.purchaseId
            )
        }
    }
}
