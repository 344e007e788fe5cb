/*
 * A frame layout that raises itself to an elevation of 80 px and casts its shadow along the
 * RoundOutlineProvider outline. Where the platform allows, the shadow is tinted with the pay
 * button color.
 */
package com.yandex.pay.inapps.core.widgets.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import app.resourceids.ColorIds

/**
 * A [FrameLayout] with a soft rounded shadow.
 */
internal open class ShadowFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyle, defStyleRes) {

    init {
        elevation = 80f

        // The spot and ambient shadow color setters exist only from API 28 (P), so older devices
        // keep the default shadow color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            outlineSpotShadowColor = resources.getColor(ColorIds.payButton, null)
            outlineAmbientShadowColor = resources.getColor(ColorIds.payButton, null)
        }

        // Replaces the default background-based outline, so the shadow's shape does not depend on
        // any background drawable.
        outlineProvider = RoundOutlineProvider()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private companion object
}
