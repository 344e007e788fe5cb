/*
 * Coupon model with an amount; status and description may be missing and then decode as null.
 */
package network.models

import com.yandex.pay.inapps.core.finances.FinancialAmount
import kotlinx.serialization.Serializable

@Serializable
internal data class CouponDto(
    val value: FinancialAmount,
    val status: String? = null,
    val description: String? = null
)
