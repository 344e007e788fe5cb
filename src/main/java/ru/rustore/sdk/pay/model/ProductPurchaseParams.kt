package ru.rustore.sdk.pay.model

/**
 * What the app asks to buy: the product, and optionally a quantity, its own order id and a payload
 * that comes back with the purchase.
 */
public data class ProductPurchaseParams(
    val productId: ProductId,
    val quantity: Quantity? = null,
    val orderId: OrderId? = null,
    val developerPayload: String? = null,
)
