package auth.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Times stay raw strings; user_id decodes into privonorUserId and is_me into isCurrentUser.
 */
@Serializable
data class UserFromSearch (
    val avatar: String?,
    @SerialName("is_me")
    val isCurrentUser: Boolean,
    @SerialName("last_login")
    val lastLoginTime: String,
    val nickname: String,
    @SerialName("registered")
    val registeredTime: String,
    @SerialName("user_id")
    val privonorUserId: String,
    val tag: String?
)
