/*
 * Draws a horizontal divider drawable under each attached RecyclerView child except the last,
 * spanning the parent's width minus its start and end padding and the given offsets.
 */
package com.yandex.pay.inapps.core.widgets.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import uikit.Drawables
import ui.utils.getThemeDrawable

class ListDividerDecoration(
    context: Context,
    private val startOffset: Int,
    private val endOffset: Int,
    private val dividerHeight: Int = 2,
) : RecyclerView.ItemDecoration() {

    /**
     * Resolved from the theme once, at construction. If the theme has no such drawable,
     * construction fails instead of drawing nothing.
     */
    private val divider: Drawable = context.getThemeDrawable(Drawables.divider)
        ?: throw IllegalArgumentException("Required value was null.")

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Stops one short of childCount, so no divider follows the last attached child. With zero
        // or one child, nothing is drawn.
        for (i in 0 until parent.childCount - 1) {
            val view: View = parent.getChildAt(i)
            val top = view.bottom
            divider.setBounds(
                parent.paddingStart + startOffset,
                top,
                parent.width - parent.paddingEnd - endOffset,
                top + dividerHeight
            )
            divider.draw(c)
        }
    }
}
