package ru.rustore.sdk.pay.model

/**
 * A product of the app's catalogue, with its price in minor units.
 */
public data class Product(
    val productId: ProductId,
    val type: ProductType,
    val title: String,
    val description: Description?,
    val imageUrl: Url?,
    val amountLabel: AmountLabel,
    val price: Price?,
    val currency: String,
)
