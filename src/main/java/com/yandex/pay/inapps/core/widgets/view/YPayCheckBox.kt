/*
 * Checkbox-like container whose checked state shows only through its background drawable. It
 * starts with a round shape, then shows the checked or unchecked drawable after each setChecked
 * call.
 */
package com.yandex.pay.inapps.core.widgets.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import uikit.Drawables
import ui.utils.getThemeDrawable

class YPayCheckBox(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    @Volatile
    private var checked = false

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    init {
        // Until setChecked is first called, the view shows neither the checked nor the unchecked
        // drawable.
        background = context.getThemeDrawable(Drawables.roundShape)
    }

    /**
     * Swaps the background on every call, even when the value has not changed. The flag is
     * recorded only after the drawable is set.
     */
    fun setChecked(value: Boolean) {
        if (value) {
            background = context.getThemeDrawable(Drawables.checkboxChecked)
        } else {
            background = context.getThemeDrawable(Drawables.checkboxUnchecked)
        }
        checked = value
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
