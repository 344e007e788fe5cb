/*
 * Serializes a chosen payment method with the displayed discount slugs, under snake_case keys.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import merchant.MerchantInfo

/**
 * Both fields are required.
 */
@Serializable
data class SessionBindingRequestDto(
    @SerialName("payment_method_type")
    val paymentMethod: MerchantInfo,
    @SerialName("displayed_discounts")
    val discountSlugList: List<DiscountSlugDto>
)
