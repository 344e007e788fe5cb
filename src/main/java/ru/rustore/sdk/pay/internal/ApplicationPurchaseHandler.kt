/*
 * Forwards each application purchase update to the service locator's purchase button handler as an
 * application product; a null purchase passes null state and product id.
 */
package ru.rustore.sdk.pay.internal

internal class ApplicationPurchaseHandler(
    private val holder: ApplicationPurchaseObserver,
) : ((ApplicationPurchase?) -> Unit) {

    override fun invoke(purchase: ApplicationPurchase?) {
        holder.serviceLocator.purchaseButtonHandler.handle(
            productType = ProductType2.APPLICATION,
            purchaseState = purchase?.state,
            productId = purchase?.productId
        )
    }
}
