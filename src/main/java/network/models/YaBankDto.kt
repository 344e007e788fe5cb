/*
 * Serializable set of five nullable Boolean flags, each bound by SerialName to a snake_case key,
 * so an explicit null value still decodes.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class YaBankDto(
    @SerialName("is_yabank")
    val isYaBank: Boolean?,
    @SerialName("is_split")
    val isSplit: Boolean?,
    @SerialName("is_plus")
    val isPlus: Boolean?,
    @SerialName("is_owner")
    val isOwner: Boolean?,
    @SerialName("is_pro")
    val isPro: Boolean?
)
