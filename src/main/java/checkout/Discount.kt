/*
 * Discount entry whose id, monetary amount and description are all non-nullable.
 */
package checkout

import com.yandex.pay.inapps.core.finances.FinancialAmount

data class Discount(
    val id: String,
    val amount: FinancialAmount,
    val description: String
)
