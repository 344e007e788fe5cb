/*
 * Serializable user profile where name and uid must be present when decoding, while avatar, phone
 * flag and email may be omitted.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.UserInfoDto")
data class UserInfoDto(
    val name: String,
    val uid: String,
    val avatar: AvatarDto? = null,
    @SerialName("has_phone")
    val hasPhone: Boolean? = false,
    val email: String? = null
)
