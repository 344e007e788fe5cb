/*
 * Builds the cancellation API request for one purchase, with its id in the path and no headers.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseId

internal class PurchaseCancellationRequest(private val purchaseId: PurchaseId) :
    () -> ApiRequest.Cancellation {
    
    override fun invoke() = ApiRequest.Cancellation(
        path = "api/v1/purchases/${purchaseId.value}/cancellation",
        headers = mapOf(),
        null,
    )
}
