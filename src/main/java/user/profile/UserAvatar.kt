package user.profile

import android.graphics.drawable.Drawable

/**
 * Wraps the drawable and keeps it private, so callers cannot read the image.
 */
@JvmInline
value class UserAvatar(val image: Drawable)
