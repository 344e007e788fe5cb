/*
 * Serializable cart total with a required amount and an optional label that defaults to null when
 * not supplied.
 */
package network.models

import com.yandex.pay.inapps.core.finances.FinancialAmount
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.CartTotalDto")
data class CartTotalDto(
    val amount: FinancialAmount,
    val label: String? = null,
)
