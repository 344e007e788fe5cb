/*
 * Declares the serializable response body, whose tokenization context is read from the JSON key
 * tokenization_context.
 */
package app.payment.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(value = "com.yandex.pay.inapps.core.network.models.frontback.InitPaymentTokenizationResponseDto")
internal data class InitPaymentTokenizationResponseDto(
    @SerialName(value = "tokenization_context")
    val tokenizationContext: TokenizationContextDto
)
