/*
 * Handles a choice to pay with a new card. It first logs the choice to analytics, then records the
 * purchase type and sets NEW_CARD as the payment type. Last, it opens the redirect URL through the
 * router's navigator. The product type and the invoice and purchase ids are fixed at construction.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.ProductType
import ru.rustore.sdk.pay.model.PurchaseId

internal class PurchaseWithNewCardHandler(
    private val dependencies: PurchaseFlowHandler,
    private val productType: ProductType,
    private val invoiceId: InvoiceId,
    private val purchaseId: PurchaseId
) : (NewCardPayment) -> Unit {

    override fun invoke(purchaseWithNewCard: NewCardPayment) {
        // The SDK ProductType is converted to its analytics form before it is logged.
        dependencies.analytics.logNewCardPayment(
            purchaseWithNewCard.purchaseType,
            PaymentResultMapping.toAnalyticsProductType(productType),
            invoiceId,
            purchaseId,
        )

        dependencies.updateProductPurchaseTypeUseCase(purchaseWithNewCard.purchaseType)
        dependencies.setPaymentTypeUseCase(PaymentName.NEW_CARD)
        dependencies.router.navigator.openUrl(purchaseWithNewCard.redirectUrl)
    }
}
