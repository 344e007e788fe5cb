package resources2

import android.graphics.drawable.Drawable
import user.profile.UserAvatar

/**
 * The user avatar's state. The payment sheet builds it from the user's details
 * (avatar, name, visible, enabled); the avatar view reads the drawable and the description.
 */
internal data class ViewState(
    val avatar: UserAvatar? = null,
    val name: String? = null,
    val isVisible: Boolean = true,
    val isEnabled: Boolean = true,
    val isLoading: Boolean = false,
) {
    constructor(avatar: UserAvatar?, name: String?, visible: Boolean, enabled: Boolean) :
        this(avatar = avatar, name = name, isVisible = visible, isEnabled = enabled)

    val drawable: Drawable?
        get() = avatar?.image

    val description: String?
        get() = name

    companion object {
        fun createDefault(): ViewState = ViewState()
    }
}
