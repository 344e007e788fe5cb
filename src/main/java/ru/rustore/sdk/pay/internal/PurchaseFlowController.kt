/*
 * Reacts to the payment method chosen for a purchase. It first records the choice in analytics.
 * Then it either starts the new-card or mobile-phone use case, with results observed on the main
 * dispatcher, or points the router's navigator at the matching screen. Unsupported methods and
 * errors end in handleFailure, which builds a failure result from the cached product purchase and
 * opens the result screen. Subscriptions are returned through the caller's disposable collector,
 * so the caller holds them.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.ProductType
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.single.observeOn
import ru.rustore.sdk.reactive.single.subscribe

internal class PurchaseFlowController(
    private val purchaseWithNewCardUseCase: PurchaseWithNewCardUseCase,
    private val purchaseWithMobilePhoneUseCase: PurchaseWithMobilePhoneUseCase,
    private val updateApplicationPurchaseTypeUseCase: UpdateApplicationPurchaseTypeUseCase,
    private val updateProductPurchaseTypeUseCase: PurchaseTypeUpdater,
    private val setPaymentTypeUseCase: SetPaymentTypeUseCase,
    private val getProductPurchaseUseCase: RepositoryHolder3,
    private val router: Router,
    private val analytics: Analytics,
    private val logger: Logger2
) {
    /**
     * displayLoading runs only for the two asynchronous branches. The collector must keep each
     * returned Disposable, because this class stores none itself.
     */
    fun handlePaymentResult(
        purchaseId: PurchaseId,
        invoiceId: InvoiceId,
        purchaseType: ProductType,
        paymentMethod: ActivePaymentMethod,
        displayLoading: Function0<Unit>,
        disposableCollector: Function1<Disposable, Unit>
    ) {
        // Analytics is sent for every method, including None and Unknown, before the branch is
        // chosen.
        analytics.trackPaymentMethod(
            productType = purchaseType.map(),
            invoiceId = invoiceId,
            purchaseId = purchaseId,
            activePaymentMethod = paymentMethod
        )

        // NewCard and MobilePhone start requests. The four card and purchase variants only
        // navigate. None does nothing, and Unknown reports a failure.
        when (paymentMethod) {
            is ActivePaymentMethod.NewCard -> {
                // Loading is shown before subscribing, so the screen is busy while the request
                // runs. Results move to the main dispatcher before the handlers, which receive
                // this controller, are called.
                displayLoading()
                disposableCollector(
                    purchaseWithNewCardUseCase.execute(purchaseId, invoiceId)
                        .observeOn(Dispatchers.main)
                        .subscribe(
                            PaymentSuccessHandler(this),
                            PaymentErrorHandler(
                                this,
                                purchaseType,
                                invoiceId,
                                purchaseId
                            )
                        )
                )
            }

            is ActivePaymentMethod.BoundCard -> {
                router.navigator.openBinding(paymentMethod.bindingId)
            }

            is ActivePaymentMethod.PurchaseScreen -> {
                router.navigator.openPurchaseScreen(purchaseId)
            }

            is ActivePaymentMethod.BoundCardPurchase -> {
                router.navigator.openBoundCardPurchase(paymentMethod.bindingId, purchaseId)
            }

            is ActivePaymentMethod.Purchase -> {
                router.navigator.openPurchaseDetails(purchaseId)
            }

            is ActivePaymentMethod.MobilePhone -> {
                // Same pattern as the new-card branch, but the mobile-phone use case and its own
                // success and error handlers are used.
                displayLoading()
                disposableCollector(
                    purchaseWithMobilePhoneUseCase.execute(purchaseId, invoiceId)
                        .observeOn(Dispatchers.main)
                        .subscribe(
                            MobilePhoneSuccessHandler(this),
                            MobilePhoneErrorHandler(
                                this,
                                purchaseType,
                                invoiceId,
                                purchaseId
                            )
                        )
                )
            }

            is ActivePaymentMethod.None -> {
            }

            is ActivePaymentMethod.Unknown -> {
                // The method's text is embedded in the message, so the log shows which variant was
                // unsupported.
                val exception = RuStorePaymentException.RuStorePaymentCommonException(
                    message = "Unsupported payment method: $paymentMethod"
                )
                logger.tag.logError(exception)
                // After logging, the error goes down the common failure path, so the user still
                // reaches the result screen.
                handleFailure(exception)
            }
        }
    }

    /**
     * Accepts any throwable. If no purchase is cached, every field of the result except throwable
     * is null.
     */
    fun handleFailure(e: Throwable) {
        val productPurchase = getProductPurchaseUseCase.repository.cache.purchase
        // quantity is filled only when the purchase info is Countable; other kinds, or no cached
        // purchase, give null.
        val result = PurchaseResult.Failure(
            orderId = productPurchase?.orderId,
            purchaseId = productPurchase?.purchaseId,
            productId = productPurchase?.productId,
            invoiceId = productPurchase?.invoiceId,
            quantity = (productPurchase?.purchaseInfoType as? PurchaseInfoType.Countable)?.quantity,
            purchaseType = productPurchase?.purchaseType,
            isTestPurchase = productPurchase?.isTestPurchase,
            productType = productPurchase?.productType,
            throwable = e
        )
        router.navigator.openResult(result, false)
    }
}
