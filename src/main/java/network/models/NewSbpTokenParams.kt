/*
 * Reads four optional snake_case JSON strings; each key absent from the input leaves its property
 * null, so no field can be assumed present.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NewSbpTokenParams(
    @SerialName("trust_purchase_token") val trustPurchaseToken: String? = null,
    @SerialName("challenge_url") val challengeUrl: String? = null,
    @SerialName("challenge_type") val challengeType: String? = null,
    @SerialName("qr_url") val qrUrl: String? = null,
)
