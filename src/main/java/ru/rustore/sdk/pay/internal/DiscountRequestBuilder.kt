/*
 * Builds the discount request for a purchase: for purchase id p1 the endpoint is
 * v1/monetization/api/purchase/p1/discount, and the JSON body carries the selected coupons and the
 * bonus state.
 */
package ru.rustore.sdk.pay.internal

import org.json.JSONObject
import ru.rustore.sdk.pay.model.PurchaseId

internal class DiscountRequestBuilder(
    val purchaseId: PurchaseId,
    val requestFactory: CouponRequestFactory,
    val selectedCoupons: List<String>,
    val bonusState: BonusState?,
) : () -> ApiRequest.RequestParams {
    override fun invoke(): ApiRequest.RequestParams {
        val endpoint = "v1/monetization/api/purchase/" + purchaseId.value + "/discount"
        val map = mapOf(
            "selectedCoupons" to selectedCoupons,
            "bonuses" to bonusState?.let {
                // When bonusState is null the map value is null, and JSONObject(Map) skips null
                // values, so the body then has no bonuses key at all.
                mapOf("state" to it.name).let { JSONObject(it) }
            },
        )
        val body = JSONObject(map).toString()
        return ApiRequest.RequestParams(endpoint, body)
    }
}
