/*
 * Serializable lists of payment method strings, read from the "available" and "anonymous" keys.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PaymentMethodRulesDto(
    @SerialName("available")
    val availablePaymentMethods: List<String>,
    @SerialName("anonymous")
    val anonymousPaymentMethods: List<String> = emptyList(),
)
