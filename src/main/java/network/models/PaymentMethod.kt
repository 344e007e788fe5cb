/*
 * Serializable payment method in which method_type is required, while card_last4 and card_network
 * are optional and default to null when absent.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.PaymentMethod")
data class PaymentMethod(
    @SerialName("method_type") val methodType: String,
    @SerialName("card_last4") val cardLast4: String? = null,
    @SerialName("card_network") val cardNetwork: String? = null,
)
