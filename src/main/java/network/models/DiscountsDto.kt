/*
 * Carries discount data decoded by kotlinx.serialization from snake_case keys.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Neither property has a default, so both keys must be present in the input.
 */
@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.DiscountsDto")
data class DiscountsDto(
    @SerialName("max_discount_rate")
    val maxDiscountRate: String,
    @SerialName("by_payment_method_type")
    val discountsMethods: DiscountMethodsDto
)
