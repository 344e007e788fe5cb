/*
 * A loader image that rotates itself without end: the constructor sets the themed box-loader
 * drawable as its background and then starts the rotation animator at once.
 */
package com.yandex.pay.inapps.core.widgets.view

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView
import app.resourceids.IconIds
import ui.utils.getThemeDrawable

internal class BoxLoaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val animationDuration: Long = 1000

    init {
        // The drawable is set as the background rather than the image, but the rotation property
        // turns the whole view, background included.
        background = context.getThemeDrawable(IconIds.boxLoader)
        startSpinning()
    }

    /**
     * Rotates from 0 to 360 degrees and repeats without end; 1000 ms per turn with a linear
     * interpolator gives one turn per second at constant speed, so the wrap from 360 back to 0
     * shows no jump.
     */
    private fun startSpinning() = ObjectAnimator
        .ofFloat(this, "rotation", 0f, 360f)
        .apply {
            repeatCount = ObjectAnimator.INFINITE
            duration = animationDuration
            interpolator = LinearInterpolator()
        }
        .start()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

}
