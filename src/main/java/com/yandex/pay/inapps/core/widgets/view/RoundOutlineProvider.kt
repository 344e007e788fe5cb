/*
 * Supplies a rounded-rectangle outline, which the framework uses for the view's shadow and, when
 * clipping is on, for clipping.
 */
package com.yandex.pay.inapps.core.widgets.view

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Provides rounded rect outline for views.
 */
internal class RoundOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        // The rectangle covers the view's width and height but starts 30 px above its top edge,
        // with 70 px corners.
        outline.setRoundRect(
            0,
            -30,
            view.width,
            view.height,
            70F
        )
    }
}
