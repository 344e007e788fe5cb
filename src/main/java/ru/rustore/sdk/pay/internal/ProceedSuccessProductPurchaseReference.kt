/*
 * Handles a loaded pair of payment extras and purchase. A purchase whose info is not a
 * subscription is logged and passed to the receiver's error handler. Otherwise the receiver's
 * screen state gets content built from the available payment methods. Two analytics events then
 * report that the sheet loaded and which methods and saved banks it offered.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.RuStorePaymentException

internal class ProceedSuccessProductPurchaseReference(
    private val receiver: ProductPurchaseErrorHandler
) : (Pair<PaymentExtras, ProductPurchase>) -> Unit {

    override fun invoke(p0: Pair<PaymentExtras, ProductPurchase>) {
        val extras = p0.first
        val purchase = p0.second
        
        // With no active method, the first listed method is used; first() throws
        // NoSuchElementException when the method list is also empty.
        val activeMethod = extras.activeMethod ?: extras.methods.first()
        
        val purchaseInfo = purchase.info
        
        if (purchaseInfo !is PurchaseInfoType.Subscription) {
            val error = RuStorePaymentException.RuStorePayInvalidActivePurchase(
                "Invalid purchase info type for subscription update: " +
                        purchaseInfo::class.java.name
            )
            receiver.logger.caughtException(error)
            receiver.handleError(error)
        } else {
            // Unavailable methods are dropped, and a method is marked selected only when it equals
            // the active one, so an Unavailable active method leaves none selected.
            val paymentMethods: List<PaymentMethod> = extras.methods.filter { paymentMethod ->
                paymentMethod !is ActivePaymentMethod.Unavailable
            }.map { paymentMethod ->
                PaymentMethod(
                    item = paymentMethod,
                    selected = paymentMethod == activeMethod,
                    false,
                )
            }
            
            // current keeps the active method even when the filtering above removed it.
            receiver.screenState.emit(
                PurchaseScreenState.Content(
                    purchase = purchase,
                    methods = paymentMethods,
                    current = activeMethod,
                    image = purchaseInfo.icon.value,
                    description = purchaseInfo.title.value,
                )
            )
            
            run {
                // Tracking for analytics
                val purchaseType = PurchaseTypeInner.map(purchase.productType)
                
                receiver.analytics.tracker.track(
                    event = "PaySheetLoaded",
                    params = buildMap {
                        // Both events start from the shared common params, then add payment info
                        // and the purchase id.
                        putAll(receiver.analytics.commonParams.get())
                        AnalyticsParams.putPaymentInfo(
                            this,
                            "rustore_payment",
                            purchaseType.value,
                            purchase.invoiceId,
                            "invoiceId",
                        )
                        put("purchaseId", purchase.purchaseId.value)
                    }
                )

                val methodItems = paymentMethods.map { it.item }
                // toSet drops equal methods before their UI names are joined with the default
                // comma separator, so two equal methods yield one name.
                val methodNames = methodItems.toSet().joinToString { it.toUiItem() }
                val savedBankNames = methodItems
                    .filterIsInstance<ActivePaymentMethod.SavedBank>()
                    .joinToString { it.name }

                receiver.analytics.tracker.track(
                    event = "PaySheetPaymentAvailableMethods",
                    params = buildMap {
                        putAll(receiver.analytics.commonParams.get())
                        AnalyticsParams.putPaymentInfo(
                            this,
                            "rustore_payment",
                            purchaseType.value,
                            purchase.invoiceId,
                            "invoiceId",
                        )
                        put("purchaseId", purchase.purchaseId.value)
                        put("paymentMethods", methodNames)
                        // The saved bank key is sent only when the joined names are not blank, so
                        // it is never sent when no saved bank is offered.
                        if (savedBankNames.isNotBlank()) {
                            put("sbp_saved_bank_names", savedBankNames)
                        }
                    }
                )
            }
        }
    }
}
