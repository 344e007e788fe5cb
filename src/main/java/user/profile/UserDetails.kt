/*
 * Holds a user's profile fields; avatar and email may be null.
 */
package user.profile

data class UserDetails(
    val name: String,
    val uid: String,
    val avatar: UserAvatar?,
    val hasPhone: Boolean,
    val email: String?
)
