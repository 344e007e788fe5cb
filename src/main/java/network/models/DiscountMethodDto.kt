/*
 * Models one discount option as snake_case JSON.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Rate stays a string; no number parsing happens here.
 */
@Serializable
data class DiscountMethodDto(
    @SerialName("discount_slug")
    val discountSlug: DiscountSlugDto,
    @SerialName("discount_rate")
    val discountRate: String,
    @SerialName("discount_cart_item")
    val discountCart: DiscountCartDto
)
