/*
 * Serializable cart discount read from snake_case JSON keys; discount_id, amount and description
 * are all required, since none has a default.
 */
package network.models

import com.yandex.pay.inapps.core.finances.FinancialAmount
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DiscountCartDto(
    @SerialName("discount_id") val discountId: String,
    @SerialName("amount") val amount: FinancialAmount,
    @SerialName("description") val description: String
)
