/*
 * Finds the Material BottomSheetBehavior attached to the activity's bottom_sheet view. From any
 * View it follows the context chain up to the hosting Activity to fetch that behavior as a
 * WebViewBottomSheetBehavior.
 */
package app.bottomsheet

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.yandex.pay.inapps.feature.webview.impl.bottomsheet.WebViewBottomSheetBehavior
import y1.R

internal fun Activity.findBottomSheetBehavior(): BottomSheetBehavior<View>? {
    return window.findViewById<View?>(R.id.bottom_sheet)?.let<View, BottomSheetBehavior<View>?> {
        BottomSheetBehavior.from(it)
    }
}

internal fun View.findWebViewBottomSheetBehavior(): WebViewBottomSheetBehavior? {
    // Yields null when no bottom_sheet view exists or its behavior is another type, but throws if
    // no Activity is reached.
    return findActivity(context).findBottomSheetBehavior() as? WebViewBottomSheetBehavior
}

// Unwraps ContextWrapper chains until the hosting Activity is found.
private fun findActivity(context: Context): Activity {
    return when (context) {
        is Activity -> context
        is ContextWrapper -> findActivity(context.baseContext)
        else -> error("Can't take Activity from Context")
    }
}
