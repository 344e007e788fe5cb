/*
 * Describes one cart line for kotlinx.serialization. Product id, quantity and total are required,
 * and every other field defaults to null when it is absent from the input.
 */
package network.models

import com.yandex.pay.inapps.core.finances.FinancialAmount
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only fields with their own SerialName use snake_case keys. discountedUnitPrice is kept as a
 * plain string, while unitPrice is a FinancialAmount.
 */
@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.CartItemDto")
internal data class CartItemDto(
    @SerialName("product_id") val productId: String,
    val quantity: CardItemQuantityDto,
    val total: FinancialAmount,
    val type: String? = null,
    val title: String? = null,
    val subtotal: FinancialAmount? = null,
    @SerialName("discounted_unit_price") val discountedUnitPrice: String? = null,
    @SerialName("unit_price") val unitPrice: FinancialAmount? = null,
    val measurements: MeasurementsDto? = null,
    val receipt: ReceiptDto? = null,
)
