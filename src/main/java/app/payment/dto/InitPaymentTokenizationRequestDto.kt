/*
 * Declares the serializable request body that sends a purchase token under the JSON key
 * purchase_token.
 */
package app.payment.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(value = "com.yandex.pay.inapps.core.network.models.frontback.InitPaymentTokenizationRequestDto")
internal data class InitPaymentTokenizationRequestDto(
    @SerialName(value = "purchase_token")
    val purchaseToken: String
)
