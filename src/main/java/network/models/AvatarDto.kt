/*
 * Serializable pair of optional avatar image URLs; each is null when its key is absent.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AvatarDto(
    @SerialName("lodpiUrl")
    val lodpiUrl: String? = null,
    @SerialName("hidpiUrl")
    val hidpiUrl: String? = null,
)
