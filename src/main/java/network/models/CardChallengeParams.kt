/*
 * Carries one required URL, read from the JSON key threeds_url.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CardChallengeParams(
    @SerialName("threeds_url")
    val url: String,
)
