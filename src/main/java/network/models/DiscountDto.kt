/*
 * Serializable discount with the same JSON shape as DiscountCartDto, except that discount_id maps
 * to the property id.
 */
package network.models

import com.yandex.pay.inapps.core.finances.FinancialAmount
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DiscountDto(
    @SerialName("discount_id") val id: String,
    @SerialName("amount") val amount: FinancialAmount,
    @SerialName("description") val description: String
)
