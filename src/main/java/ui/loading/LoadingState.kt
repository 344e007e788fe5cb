/*
 * Holds what the loading screen shows; the defaults give empty titles, the placeholder avatar and
 * a hidden back button.
 */
package ui.loading

import android.graphics.drawable.Drawable

internal data class LoadingState(
    val titleId: Int? = null,
    val subTitleId: Int? = null,
    val avatarDrawable: Drawable? = null,
    val isBackButtonEnabled: Boolean = false,
)
