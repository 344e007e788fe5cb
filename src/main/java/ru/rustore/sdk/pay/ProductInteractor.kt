/*
 * Gives apps product lookup by passing the requested ids straight to ProductRepository and
 * returning its Single unchanged.
 */
package ru.rustore.sdk.pay

import ru.rustore.sdk.pay.internal.ProductRepository
import ru.rustore.sdk.pay.model.Product
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.reactive.single.Single

/** The app's products. */
public class ProductInteractor internal constructor(
    private val productRepository: ProductRepository,
) {
    public fun getProducts(productIds: List<ProductId>): Single<List<Product>> =
        productRepository.getProducts(productIds)
}
