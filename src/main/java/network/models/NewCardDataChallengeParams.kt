/*
 * Maps the JSON keys is_binding_enabled and purchase_token onto renamed properties; both are
 * required, with no defaults.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NewCardDataChallengeParams(
    @SerialName("is_binding_enabled")
    val isCardBindAvailable: Boolean,
    @SerialName("purchase_token")
    val purchaseToken: String,
)
