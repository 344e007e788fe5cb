/*
 * Reports a failed receipt request to analytics, then sends the pay sheet to the receipt-email
 * screen with the user's email, if any. The event parameters start from the general analytics
 * fields. They then add the error type, message and purchase id. Product type and invoice id are
 * added only when cached purchase data holds them.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.AppUserEmail

internal class PaySheetReceiptErrorHandler(
    private val state: PaySheetState,
    private val email: AppUserEmail?
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) = with(state) {
        val invoiceData = paySheetArgs.productPurchaseRepository.cachedDataSource.productPurchase
        val analytics = analytics
        val productType = invoiceData?.productType?.let { it.toAnalyticsProductType() }
        val invoiceId = invoiceData?.invoiceId
        val purchaseId = purchaseId
        val errorType = error.toErrorType()
        val errorMessage = error.message
        val analyticsParams = mutableMapOf<String, String>().apply {
            analytics.generalAnalyticsParametersFactory.create()
                .also { putAll(it) }
            put("error_type", errorType)
            productType?.let { put("rustore_payment", it.value) }
            invoiceId?.value?.let {
                put("invoiceId", it)
            }
            put("purchaseId", purchaseId.value)
            // A null error message is sent as an empty string, so this key is always present.
            put("error_message", errorMessage ?: "")
        }.toMap()

        analytics.analyticsSender.send(
            "PaySheetGetReceiptSendError",
            analyticsParams
        )
        emitter.setValue(
            PaySheetDestination.ReceiptEmailRequired(
                email
            )
        )
    }
}
