package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.ProductPurchaseResult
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
        container.themeDataSource.currentTheme.set(theme)
        return container.productPurchaseRepository.getProductPurchase(params, purchaseType, allowNativeAuth)
            .flatMap { purchase ->
                container.purchaseHistory.add(purchase.purchaseId)
                val opener = container.paySheetOpener
                    ?: throw RuStorePaymentException.RuStorePaymentCommonException("The pay sheet is not available")
                container.purchaseResultPresenter.awaitResult(purchase.purchaseId) { opener.open(purchase) }
            }
            .map { result -> PurchaseResultMapper(container.purchaseResultPresenter)(result) as ProductPurchaseResult }
    }
}
