/*
 * Loads a product purchase over the network as a Single, stores data from the response, and
 * returns the mapped domain object. The request is built from the API taken from the network data
 * source, runs on the IO dispatcher, and is then chained through the API client and mapped twice:
 * first the network result, then to the domain type. On success the branding is stored before the
 * domain mapping, and the result is cached after it. Errors that reach the end of the chain are
 * converted by the error mapper.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.doOnSuccess
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.mapError
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.subscribeOn

internal class ProductPurchaseRepository(
    private val networkDataSource: NetworkDataSource2,
    val cachedDataSource: CachedDataSource3,
    private val purchaseBrandingDataSource: PurchaseBrandingDataSource,
    private val productPurchaseMapper: ProductPurchaseMapper,
    private val productPurchaseErrorMapper: ProductPurchaseErrorMapper,
) {

    fun getProductPurchase(
        params: ProductPurchaseParams,
        purchaseType: PurchaseType,
        allowNativeAuth: Boolean,
    ): Single<ProductPurchase> {
        // Read once so the request and the flatMap step share the same API instance and its
        // client.
        val productPurchaseApi = networkDataSource.productPurchaseApi
        return Single
            .from(
                ProductPurchaseRequest(
                    productPurchaseApi = productPurchaseApi,
                    params = params,
                    purchaseType = purchaseType,
                    allowNativeAuth = allowNativeAuth,
                )
            )
            .subscribeOn(Dispatchers.io)
            .flatMap(
                ProductPurchaseFlatMapper(
                    client = productPurchaseApi.client
                )
            )
            .map(NetworkMapperFunction(networkDataSource))
            .doOnSuccess { productPurchaseDto ->
                purchaseBrandingDataSource.setPurchaseBranding(
                    PurchaseBranding(productPurchaseDto.branding.value)
                )
            }
            .map(productPurchaseMapper::map)
            .doOnSuccess { productPurchase ->
                cachedDataSource.setProductPurchase(productPurchase)
            }
            .mapError(productPurchaseErrorMapper::map)
    }

}
