/*
 * Serializable holder of a status string and a message code, which is read from the message_code
 * key.
 */
package app.payment.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.frontback.SupplyPaymentDataResponseDto")
internal data class SupplyPaymentDataResponseDto(
    val status: String,
    @SerialName("message_code")
    val messageCode: String
)
