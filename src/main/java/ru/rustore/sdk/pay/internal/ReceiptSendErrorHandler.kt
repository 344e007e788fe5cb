/*
 * Handles a failed receipt send. It logs an analytics event built from the view model's purchase
 * data and the error, then puts the pay sheet back into the receipt state with the given email.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.AppUserEmail

internal class ReceiptSendErrorHandler(
    private val viewModel: PaySheetViewModel,
    private val userEmail: AppUserEmail?,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        val purchase = viewModel.confirmation.state.result.purchase
        viewModel.analytics.let { analytics ->
            val productType = purchase?.productType?.let(ProductTypeMapper::map)
            val invoiceId = purchase?.invoiceId
            val purchaseId = viewModel.purchaseId
            analytics.baseParamsProvider.baseParams().toMutableMap().apply {
                put("error_type", error.let(ProductTypeMapper::map))
                // These keys appear only when a purchase exists. purchaseId and error_message are
                // always set, and error_message is empty if the error has no message.
                productType?.let { put("rustore_payment", it.value) }
                invoiceId?.value?.let { put("invoiceId", it) }
                put("purchaseId", purchaseId.value)
                put("error_message", error.message.orEmpty())
            }.run {
                analytics.logger.log(
                    "PaySheetGetReceiptSendError",
                    this.toMap()
                )
            }
        }
        viewModel.stateFlow.value = PaySheetState.ReceiptState(userEmail)
    }
}
