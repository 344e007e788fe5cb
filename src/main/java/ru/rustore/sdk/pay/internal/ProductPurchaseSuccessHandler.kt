/*
 * Handles a loaded pair of payment extras and payment options when the purchase info is a
 * subscription. In that case it builds selections of the visible payment methods, emits a Loaded
 * pay-sheet state through the receiver's state flow, and then sends the PaySheetLoaded and
 * PaySheetPaymentAvailableMethods analytics events. Any other info type becomes a
 * RuStorePayInvalidActivePurchase exception, which is logged and passed to the receiver's
 * handleError.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.RuStorePaymentException

internal class ProductPurchaseSuccessHandler(
    val receiver: ProductPurchaseErrorHandler
) : (Pair<PaymentExtras, PaymentOptions>) -> Unit {

    override fun invoke(pair: Pair<PaymentExtras, PaymentOptions>) {
        val (paymentExtras, productInfo) = pair
        // When nothing is selected, the first listed method is used; first() throws
        // NoSuchElementException if methods is empty.
        val selectedMethod = paymentExtras.selected ?: paymentExtras.methods.first()

        val info = productInfo.info
        if (info is PurchaseInfo.Subscription) {
            // Hidden methods are dropped, and a method is marked selected only if it equals
            // selectedMethod, so a hidden selected method leaves every entry unmarked.
            val paymentMethodSelections = paymentExtras.methods
                .filterNot { it is PaymentMethod.Hidden }
                .map { PaymentMethodSelection(it, it == selectedMethod, false) }

            // The Loaded state is emitted before either analytics event is sent.
            receiver.stateFlow.emit(
                PaySheetState.Loaded(
                    productInfo = productInfo,
                    paymentMethods = paymentMethodSelections,
                    selectedPaymentMethod = selectedMethod,
                    iconUrl = info.icon.value,
                    title = info.title.value,
                )
            )

            val analytics = receiver.analyticsDependencies

            val loadedProductType = PaymentResultMapping.map(productInfo.productType)
            val loadedParameters = buildMap {
                putAll(analytics.commonParametersProvider.provide())
                AnalyticsParameters.putProductAndInvoice(
                    this, "rustore_payment", loadedProductType.value, productInfo.invoiceId, "invoiceId"
                )
                put("purchaseId", productInfo.purchaseId.value)
            }
            analytics.eventSender.send("PaySheetLoaded", loadedParameters)

            val availableProductType = PaymentResultMapping.map(productInfo.productType)
            val paymentMethods = paymentMethodSelections.map { it.paymentMethod }
            // Duplicate methods are removed before joining with ", ", so two different methods
            // with the same analytics name still list that name twice.
            val methodNames = paymentMethods.toSet().joinToString { it.analyticsName }
            // Only visible saved SBP banks are named here, because the list comes from the
            // filtered selections.
            val savedBankNames = paymentMethods
                .filterIsInstance<PaymentMethod.SavedSbpBank>()
                .joinToString { it.bankName }
            val availableParameters = buildMap {
                putAll(analytics.commonParametersProvider.provide())
                AnalyticsParameters.putProductAndInvoice(
                    this, "rustore_payment", availableProductType.value, productInfo.invoiceId, "invoiceId"
                )
                put("purchaseId", productInfo.purchaseId.value)
                put("paymentMethods", methodNames)
                // Saved SBP banks are reported only when there are any
                if (savedBankNames.isNotBlank()) {
                    put("sbp_saved_bank_names", savedBankNames)
                }
            }
            analytics.eventSender.send("PaySheetPaymentAvailableMethods", availableParameters)

        } else {
            // The message names only the runtime class of the unexpected info.
            val exception = RuStorePaymentException.RuStorePayInvalidActivePurchase(
                "Invalid purchase info type for subscription update: ${info::class.java.name}"
            )
            receiver.logger.tag.e(exception)
            receiver.handleError(exception)
        }
    }
}
