/*
 * Passes a click to onDebouncedClick unless it comes within intervalMillis of the last accepted
 * click. For example, with an interval of 500, a click accepted at 1000 means a click at 1400 is
 * dropped and one at 1600 is accepted.
 */
package ui.utils

import android.view.View

internal abstract class DebouncedClickListener(
    private val intervalMillis: Long
) : View.OnClickListener {

    private var lastClickTime: Long? = null

    override fun onClick(view: View) {
        val currentTimeMillis = System.currentTimeMillis()
        val lastClickTime = lastClickTime
        if (lastClickTime != null && (currentTimeMillis - lastClickTime) <= intervalMillis) {
            return
        }
        this.lastClickTime = currentTimeMillis

        onDebouncedClick(view)
    }

    abstract fun onDebouncedClick(view: View)
}
