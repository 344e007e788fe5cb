package ru.rustore.sdk.pay

import ru.rustore.sdk.pay.internal.ProductPurchaseFlow
import ru.rustore.sdk.pay.internal.PurchaseAvailabilityChecker
import ru.rustore.sdk.pay.internal.PurchaseRepository
import ru.rustore.sdk.pay.internal.SessionManager
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.ProductPurchaseResult
import ru.rustore.sdk.pay.model.Purchase
import ru.rustore.sdk.pay.model.PurchaseAvailabilityResult
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.SdkTheme
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.onErrorReturn

/**
 * Purchases: whether paying is possible, the user's purchases, and confirming or cancelling a
 * two-step purchase.
 */
public class PurchaseInteractor internal constructor(
    private val sessionManager: SessionManager,
    private val purchaseRepository: PurchaseRepository,
    private val productPurchaseFlow: ProductPurchaseFlow,
) {
    /**
     * Buys a product through the pay sheet. Fails with
     * [RuStorePaymentException.ProductPurchaseCancelled] when the user leaves the sheet and with
     * [RuStorePaymentException.ProductPurchaseException] when the payment fails.
     */
    @JvmOverloads
    public fun purchase(
        params: ProductPurchaseParams,
        purchaseType: PurchaseType = PurchaseType.ONE_STEP,
        theme: SdkTheme = SdkTheme.LIGHT,
        allowNativeAuth: Boolean = true,
    ): Single<ProductPurchaseResult> = productPurchaseFlow.purchase(params, purchaseType, theme, allowNativeAuth)

    /** Buys the app itself through the pay sheet; gives the app purchase once paid. */
    @JvmOverloads
    public fun purchaseApplication(theme: SdkTheme = SdkTheme.LIGHT): Single<Purchase> =
        productPurchaseFlow.purchaseApplication(theme)

    /**
     * Changes the subscription bought in [activePurchaseId] for the one in [params]; fails with
     * [RuStorePaymentException.RuStorePayInvalidActivePurchase] when that purchase is no subscription.
     */
    @JvmOverloads
    public fun updateSubscription(
        activePurchaseId: PurchaseId,
        params: ProductPurchaseParams,
        theme: SdkTheme = SdkTheme.LIGHT,
    ): Single<ProductPurchaseResult> = productPurchaseFlow.updateSubscription(activePurchaseId, params, theme)

    /** Available with a session that has a payment token; else Unavailable with the cause. */
    public fun getPurchaseAvailability(): Single<PurchaseAvailabilityResult> =
        sessionManager.getSession()
            .map(PurchaseAvailabilityChecker)
            .onErrorReturn { PurchaseAvailabilityResult.Unavailable(it) }

    public fun getPurchases(): Single<List<Purchase>> = purchaseRepository.getPurchases()

    public fun getPurchase(purchaseId: PurchaseId): Single<Purchase> = purchaseRepository.getPurchase(purchaseId)

    /**
     * True only for a purchase that gives the user what was bought: an app or product purchase
     * CONFIRMED, a product purchase PAID, or a subscription ACTIVE.
     */
    public fun isPurchaseAvailable(purchaseId: PurchaseId): Single<Boolean> =
        purchaseRepository.isPurchaseAvailable(purchaseId)

    /** Confirms a paid two-step purchase; the server must echo the same purchase id. */
    public fun confirmTwoStepPurchase(purchaseId: PurchaseId): Single<PurchaseId> =
        purchaseRepository.confirmPurchase(purchaseId)

    /** The purchase's acknowledgement state as the server names it; null when it has none. */
    public fun getAcknowledgementState(purchaseId: PurchaseId): Single<String?> =
        purchaseRepository.getAcknowledgementState(purchaseId)

    /** Cancels a two-step purchase; the server must echo the same purchase id. */
    public fun cancelTwoStepPurchase(purchaseId: PurchaseId): Single<PurchaseId> =
        purchaseRepository.cancelPurchase(purchaseId)
}
