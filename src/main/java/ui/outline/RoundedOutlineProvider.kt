/*
 * Gives a view a rounded-rectangle outline over its full bounds; the pixel radius is read once,
 * while the size is reread on each getOutline call.
 */
package ui.outline

import android.content.Context
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import res.Dimens

internal class RoundedOutlineProvider(context: Context) : ViewOutlineProvider() {

    private val cornerRadius = context.resources.getDimensionPixelSize(Dimens.cornerRadius)

    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, cornerRadius.toFloat())
    }
}
