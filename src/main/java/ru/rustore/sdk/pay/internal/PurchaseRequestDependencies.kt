/*
 * Bundles the HTTP client with the product-purchase and purchase-id deserializers.
 */
package ru.rustore.sdk.pay.internal

internal class PurchaseRequestDependencies(
    val httpClient: HttpClient2,
    val productPurchaseDtoDeserializer: ProductPurchaseDtoDeserializer,
    val purchaseIdDtoDeserializer: PurchaseIdDtoDeserializer
)
