/*
 * Handles a failure in the pay sheet's discount step in three steps. It first pushes the captured
 * content state to the state updater. It then sends SaveCardSelected or SaveCardNotSelected to the
 * result sink, depending on saveCard. Finally it builds a flat string map of app, SDK and device
 * parameters plus purchase and error details, and sends it as the "paySheetDiscountError"
 * analytics event.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException

internal class PaySheetDiscountErrorHandler(
    private val stateUpdater: (PaySheetContentState) -> Unit,
    private val state: PaySheetContentState,
    private val analytics: PaySheetAnalytics,
    private val saveCard: Boolean,
    private val productType: AnalyticsProductType,
    private val invoiceId: InvoiceId?,
    private val purchaseId: PurchaseId?,
    private val resultSink: (Any) -> Unit
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        stateUpdater(state)
        resultSink(
            if (saveCard) SaveCardSelected
            else SaveCardNotSelected
        )
        val errorType = ProductTypeMapper.errorType(error)
        // Only network payment exceptions carry a code, so for any other error the error_code key
        // is left out.
        val errorCode = (error as? RuStorePaymentException.RuStorePaymentNetworkException)?.code
        val errorMessage = error.message.orEmpty()
        val discountAnalytics = analytics.discountAnalytics
        val parameters = buildMap<String, String> {
            putAll(discountAnalytics.generalAnalyticsParametersFactory.appParameters())
            putAll(discountAnalytics.generalAnalyticsParametersFactory.sdkParameters())
            putAll(discountAnalytics.generalAnalyticsParametersFactory.deviceParameters())
            // Keys put after the general parameters overwrite any key of the same name that came
            // from them.
            put("rustore_payment", productType.value)
            // Null invoice or purchase ids are left out of the map entirely.
            invoiceId?.value?.let { put("invoiceId", it) }
            purchaseId?.value?.let { put("purchaseId", it) }
            put("error_message", errorMessage)
            errorType?.let { put("error_type", it) }
            errorCode?.let { put("error_code", it) }
        }
        discountAnalytics.analyticsSender.send("paySheetDiscountError", parameters)
    }
}
