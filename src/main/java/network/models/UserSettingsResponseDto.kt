/*
 * Wraps the user settings, which are serialized under the user_settings key.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserSettingsResponseDto(
    @SerialName("user_settings") val userSettings: UserSettingsDto
)
