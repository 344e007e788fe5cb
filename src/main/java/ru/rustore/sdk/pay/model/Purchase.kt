package ru.rustore.sdk.pay.model

/**
 * A purchase as the server keeps it. [productType] is null for a purchase of the app itself.
 */
public data class Purchase(
    val purchaseId: PurchaseId,
    val productId: ProductId?,
    val invoiceId: InvoiceId,
    val orderId: OrderId?,
    val productType: ProductType?,
    val purchaseType: PurchaseType,
    val status: PurchaseStatus,
    val description: Description,
    val amountLabel: AmountLabel,
    val price: Price,
    val currency: String,
    val quantity: Quantity?,
    val developerPayload: String?,
    val purchaseTime: String?,
    val sandbox: Boolean,
)
