/*
 * Sends a purchase down the path its payment method needs, and closes the flow with a failure when
 * something goes wrong. processPurchase records analytics first. For a new card or a mobile phone
 * it runs a use case and observes the result on the main dispatcher. For saved cards, payment
 * items, SBP bindings and pending payments it asks the router's navigator to open a screen
 * instead. Use-case results go to handler objects built around this instance. reportPurchaseError
 * closes the flow with a failure result built from the repository's current purchase.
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

internal class PurchaseFlowHandler(
    val purchaseWithNewCardUseCase: PurchaseWithNewCardUseCase,
    val purchaseWithMobilePhoneUseCase: PurchaseWithMobilePhoneUseCase,
    val updateApplicationPurchaseTypeUseCase: ApplicationPurchaseUpdater,
    val updateProductPurchaseTypeUseCase: UpdateProductPurchaseTypeUseCase,
    val setPaymentTypeUseCase: SetPaymentTypeUseCase,
    val getProductPurchaseUseCase: GetProductPurchaseUseCase,
    val router: Router,
    val analytics: Analytics,
    val logger: Logger
) {

    @Suppress("LongParameterList")
    fun processPurchase(
        purchaseId: PurchaseId,
        invoiceId: InvoiceId,
        productType: ProductType,
        paymentMethod: PaymentMethod,
        onBeforeStart: () -> Unit,
        onSubscribeComplete: (Disposable) -> Unit
    ) {
        // Tracking runs before the branch, so every payment method is recorded, None and
        // Unsupported included.
        analytics.trackPurchase(
            paymentState = productType.toPaymentState(),
            invoiceId = invoiceId,
            purchaseId = purchaseId,
            paymentMethod = paymentMethod
        )

        when (paymentMethod) {
            is PaymentMethod.NewCard -> {
                // onBeforeStart is called only on the two use-case branches, just before the work
                // starts; the navigation branches never call it.
                onBeforeStart()
                // The Disposable returned by subscribe goes to onSubscribeComplete, so the caller
                // owns the subscription. Both handlers get this instance; the error handler also
                // gets the product type and both ids.
                purchaseWithNewCardUseCase.execute(purchaseId, invoiceId).observeOn(
                    Dispatchers.main
                ).subscribe(
                    PurchaseWithNewCardSuccessHandler(this),
                    PurchaseWithNewCardHandler(
                        this,
                        productType,
                        invoiceId,
                        purchaseId
                    )
                ).let(onSubscribeComplete)
            }

            is PaymentMethod.SavedCard -> {
                // Saved cards and SBP bindings pass their bindingId. The screen-opening branches
                // start no subscription, so onSubscribeComplete is not called for them.
                router.navigator.openSavedCard(paymentMethod.bindingId)
            }

            is PaymentMethod.PaymentMethodItem -> {
                router.navigator.openPaymentItem(purchaseId)
            }

            is PaymentMethod.SbpBinding -> {
                router.navigator.openSbp(paymentMethod.bindingId, purchaseId)
            }

            is PaymentMethod.Pending -> {
                router.navigator.openPending(purchaseId)
            }

            is PaymentMethod.MobilePhone -> {
                onBeforeStart()
                // Follows the new-card branch, with the phone-specific use case and handlers.
                purchaseWithMobilePhoneUseCase.execute(
                    purchaseId,
                    invoiceId
                ).observeOn(Dispatchers.main).subscribe(
                    PurchaseWithMobilePhoneSuccessHandler(this),
                    PurchaseWithMobilePhoneHandler(
                        this,
                        productType,
                        invoiceId,
                        purchaseId
                    )
                ).let(onSubscribeComplete)
            }

            is PaymentMethod.None -> Unit

            is PaymentMethod.Unsupported -> {
                // The exception message includes the method's string form, so the log shows which
                // method was rejected.
                val ex: Throwable = RuStorePaymentException.RuStorePaymentCommonException(
                    "Unsupported payment method: $paymentMethod"
                )
                logger.delegate.error(ex)

                // Unlike None, which is silently ignored, an unsupported method ends the flow with
                // a failure result.
                reportPurchaseError(ex)
            }
        }
    }

    fun reportPurchaseError(throwable: Throwable) {
        // Every field comes from the repository's current state, not from processPurchase's
        // arguments. If no purchase is stored, all fields are null and the failure carries only
        // the throwable.
        val purchase = getProductPurchaseUseCase.repository.state.value
        val purchaseId = purchase?.purchaseId
        val invoiceId = purchase?.invoiceId
        val orderId = purchase?.orderId
        // Quantity is set only when the purchase state is Consumable; any other state gives null.
        val quantity =
            (purchase?.state as? PurchaseState.Consumable)?.let { it.quantity }
        val productId = purchase?.productId
        val purchaseType = purchase?.purchaseType
        val productType = purchase?.productType
        val isAutoConsumable = purchase?.isAutoConsumable
        // The navigator is asked to finish with animate set to false, carrying the failure result
        // and the original throwable.
        router.navigator.finish(
            purchaseResult = PurchaseResults.PurchaseResult.Failure(
                orderId = orderId,
                purchaseId = purchaseId,
                productId = productId,
                invoiceId = invoiceId,
                quantity = quantity,
                purchaseType = purchaseType,
                isAutoConsumable = isAutoConsumable,
                productType = productType,
                throwable = throwable
            ),
            animate = false
        )
    }
}
