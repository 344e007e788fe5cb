package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import network.models.paymentsheet.PaymentMethodType

@Serializable
data class SessionBindingRequestDto(
    @SerialName("payment_method_type")
    val paymentMethod: PaymentMethodType,
    @SerialName("displayed_discounts")
    val discountSlugList: List<DiscountSlug>
)
