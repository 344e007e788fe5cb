package ru.rustore.sdk.pay.model

import java.io.Serializable

/**
 * A product purchase the user paid for in the pay sheet ([productId] null: the app itself).
 */
public data class ProductPurchaseResult(
    val orderId: OrderId?,
    val purchaseId: PurchaseId,
    val productId: ProductId?,
    val invoiceId: InvoiceId,
    val purchaseType: PurchaseType,
    val productType: ProductType?,
    val quantity: Quantity?,
    val sandbox: Boolean,
) : Serializable
