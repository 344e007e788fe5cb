package navigation

import androidx.navigation.NavOptions

/**
 * Options for a full-screen step. With an id, the back stack is popped up to and including that
 * destination first, so the new screen starts a fresh chain there.
 */
fun createFullscreenNavOptions(id: Int?): NavOptions =
    NavOptions.Builder()
        .setEnterAnim(android.R.anim.fade_in)
        .setExitAnim(android.R.anim.fade_out)
        .setPopEnterAnim(android.R.anim.fade_in)
        .setPopExitAnim(android.R.anim.fade_out)
        .apply { if (id != null) setPopUpTo(id, inclusive = true) }
        .build()

/**
 * Options for a step inside the bottom sheet: the sheet keeps its place and the content swaps
 * without a window animation. An id pops up to and including that destination first.
 */
fun createBottomSheetNavOptions(id: Int?): NavOptions =
    NavOptions.Builder()
        .setEnterAnim(android.R.anim.fade_in)
        .setPopEnterAnim(android.R.anim.fade_in)
        .apply { if (id != null) setPopUpTo(id, inclusive = true) }
        .build()
