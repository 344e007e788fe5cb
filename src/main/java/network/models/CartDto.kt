/*
 * Describes a cart for kotlinx.serialization as a required item list plus optional total,
 * identifiers, coupons, discounts and measurements.
 */
package network.models

import app.ids2.CartId
import app.ids2.ExternalId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.CartDto")
internal data class CartDto(
    val items: List<CartItemDto>,
    val total: CartTotalDto? = null,
    @SerialName("cart_id") val cartId: CartId? = null,
    @SerialName("external_id") val externalId: ExternalId? = null,
    val coupons: List<CouponDto>? = null,
    val discounts: List<DiscountDto>? = null,
    val measurements: MeasurementsDto? = null,
)
