/*
 * Holds a merchant id with its full payment URL and order token.
 */
package app.merchant2

import com.yandex.pay.inapps.base.api.MerchantId

internal data class MerchantIdRequestResponse(
    val merchantId: MerchantId,
    val fullPaymentUrl: String,
    val orderToken: String,
)
