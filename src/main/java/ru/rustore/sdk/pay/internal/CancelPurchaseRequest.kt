/*
 * Builds a POST request that cancels one purchase, with the purchase id's value placed inside the
 * request path.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseId

internal class CancelPurchaseRequest(
    private val purchaseId: PurchaseId
) : () -> Request {
    override fun invoke(): Request =
        Request.Post(
            "api/v1/purchases/${purchaseId.value}/cancellation",
            emptyMap(), null
        )
}
