/*
 * Turns a purchase request into a purchase outcome by chaining server calls and the pay sheet.
 * Each public method first stores the chosen theme, then creates a purchase on the server. The new
 * purchase id is added to purchaseHistory, and the sheet opener is handed to
 * purchaseResultPresenter.awaitResult. PurchaseResultMapper then turns what awaitResult returns
 * into the result. purchase creates through productPurchaseRepository, while purchaseApplication
 * and updateSubscription post their own body through openSheet, which also caches the purchase for
 * the sheet's screens.
 */
package ru.rustore.sdk.pay.internal

import org.json.JSONObject
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.ProductPurchaseResult
import ru.rustore.sdk.pay.model.ProductType
import ru.rustore.sdk.pay.model.Purchase
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.SdkTheme
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.map

/**
 * Buying a product: the purchase is made on the server, the pay sheet is opened for it, and the
 * sheet's outcome becomes the result (a paid purchase) or the error (cancelled, failed).
 */
internal class ProductPurchaseFlow(private val container: PayBaseContainer) {
    fun purchase(
        params: ProductPurchaseParams,
        purchaseType: PurchaseType,
        theme: SdkTheme,
        allowNativeAuth: Boolean,
    ): Single<ProductPurchaseResult> {
        // The theme is set when the method is called, before the returned Single runs, so it
        // changes even if that Single is never subscribed.
        container.themeDataSource.currentTheme.set(theme)
        return container.productPurchaseRepository.getProductPurchase(params, purchaseType, allowNativeAuth)
            .flatMap { purchase ->
                container.purchaseHistory.add(purchase.purchaseId)
                // With no opener the purchase already exists on the server and is in the history,
                // yet the flow ends with this error.
                val opener = container.paySheetOpener
                    ?: throw RuStorePaymentException.RuStorePaymentCommonException("The pay sheet is not available")
                container.purchaseResultPresenter.awaitResult(purchase.purchaseId) { opener.open(purchase) }
            }
            .map { result -> PurchaseResultMapper(container.purchaseResultPresenter)(result) as ProductPurchaseResult }
    }

    /** Buying the app itself; the result is the app purchase as the server then keeps it. */
    fun purchaseApplication(theme: SdkTheme): Single<Purchase> {
        container.themeDataSource.currentTheme.set(theme)
        // Only productType APPLICATION is sent; no product id, quantity or native-auth flag.
        val request = Request.Post("api/v1/purchases", emptyMap(), JSONObject().put("productType", "APPLICATION").toString())
        // Before the sheet opens, the app purchase for the new id is loaded and stored through
        // ApplicationPurchaseStore.
        return openSheet(request) { purchase ->
            container.paymentRepository.getApplicationPurchase(purchase.purchaseId)
                .map(ApplicationPurchaseStore(container.purchaseRepository))
        }
            .flatMap { result ->
                PurchaseResultMapper(container.purchaseResultPresenter)(result)
                // The mapper's return value is dropped; the id comes from the success DTO, and the
                // final value is a fresh read of that purchase.
                val purchaseId = (result as PurchaseResult.Outcome.Success).dto.purchase.purchaseId
                container.purchaseRepository.getPurchase(purchaseId)
            }
    }

    /**
     * Changing a subscription: [activePurchaseId] must be a subscription purchase, else
     * [RuStorePaymentException.RuStorePayInvalidActivePurchase]; the new one replaces it once paid.
     */
    fun updateSubscription(
        activePurchaseId: PurchaseId,
        params: ProductPurchaseParams,
        theme: SdkTheme,
    ): Single<ProductPurchaseResult> {
        container.themeDataSource.currentTheme.set(theme)
        return container.purchaseRepository.getPurchase(activePurchaseId)
            .flatMap { active ->
                if (active.productType != ProductType.SUBSCRIPTION) {
                    // Logged, then thrown before openSheet, so no new purchase is requested.
                    throw RuStorePaymentException.RuStorePayInvalidActivePurchase(
                        "Purchase ${activePurchaseId.value} is not a subscription"
                    ).also(container.logger::caughtException)
                }
                // The body is always built as ONE_STEP with native auth allowed; only its JSON
                // string is reused.
                val body = ProductPurchaseRequest(ProductPurchaseApi(container.paymentApi), params, PurchaseType.ONE_STEP, true)().body
                // activePurchaseId is added to that JSON, e.g. {productId, purchaseType: ONE_STEP,
                // allowNativeAuth: true, activePurchaseId}.
                openSheet(Request.Post("api/v1/purchases", emptyMap(), JSONObject(body!!).put("activePurchaseId", activePurchaseId.value).toString()))
            }
            .map { result -> PurchaseResultMapper(container.purchaseResultPresenter)(result) as ProductPurchaseResult }
    }

    /** Makes the purchase, runs [prepare] for it (e.g. caching what the sheet shows), opens the sheet. */
    private fun openSheet(
        request: Request,
        prepare: (ProductPurchase) -> Single<Unit> = { Single.just(Unit) },
    ): Single<PurchaseResult> =
        ProductPurchaseFlatMapper(container.paymentApi)(request)
            .map(NetworkMapperFunction(NetworkDataSource2(ProductPurchaseApi(container.paymentApi))))
            .map(ProductPurchaseMapper()::map)
            .flatMap { purchase -> prepare(purchase).map { purchase } }
            .flatMap { purchase ->
                container.productPurchaseRepository.cachedDataSource.setProductPurchase(purchase)
                // The purchase is cached before the sheet opens, since
                // ProductPurchaseWithSbpViewModel reads that cache with !!.
                container.purchaseHistory.add(purchase.purchaseId)
                val opener = container.paySheetOpener
                    ?: throw RuStorePaymentException.RuStorePaymentCommonException("The pay sheet is not available")
                container.purchaseResultPresenter.awaitResult(purchase.purchaseId) { opener.open(purchase) }
            }
}
