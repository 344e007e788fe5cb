/*
 * Decodes one friend relationship: status_incoming and status_outgoing each decode as an
 * HttpStatus, presence and updated accept null, and user is required.
 */
package auth.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserFriendsResponseRelationship (
    val presence: UserPresence?,
    @SerialName("status_incoming")
    val statusIncoming: HttpStatus,
    @SerialName("status_outgoing")
    val statusOutgoing: HttpStatus,
    val updated: Double?,
    val user: UserFriend
)
