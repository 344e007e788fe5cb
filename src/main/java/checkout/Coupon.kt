/*
 * Coupon holding a required monetary value and optional status and description text.
 */
package checkout

import com.yandex.pay.inapps.core.finances.FinancialAmount

data class Coupon(
    val value: FinancialAmount,
    val status: String?,
    val description: String?
)
