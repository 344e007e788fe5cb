/*
 * Holds card and SBP token lists; both keys are required in JSON, having no defaults.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserPaymentMethodsDto(
    val cards: List<UserCardDto>,
    @SerialName("sbp_tokens")
    val sbpTokens: List<SbpTokenDto>,
)
