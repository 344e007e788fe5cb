package user.profile

import android.graphics.drawable.Drawable

/**
 * Wraps the user's avatar drawable; the avatar view shows it.
 */
@JvmInline
value class UserAvatar(val image: Drawable)
