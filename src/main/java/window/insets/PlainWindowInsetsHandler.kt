/*
 * Uses the base inset handling unchanged and only supplies the window and view passed to its
 * constructor.
 */
package window.insets

import android.view.View
import android.view.Window
import kotlinx.coroutines.CoroutineScope

internal class PlainWindowInsetsHandler(
    private val window: Window,
    private val view: View,
    private val lifecycleScope: CoroutineScope
) : BaseWindowInsetsHandler(window, view, lifecycleScope) {

    override fun getView(): View = view

    override fun getWindow(): Window = window
}
