package com.yandex.pay.inapps.base.presentation.views.popup

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Reports every touch event intercepted by this layout to a listener before the normal handling.
 */
class InterceptTouchConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    private var interceptListener: ((MotionEvent?) -> Unit)? = null

    /**
     * The listener only observes. Whether to intercept is still decided by the superclass, so
     * children keep receiving events as before.
     */
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        interceptListener?.invoke(event)
        return super.onInterceptTouchEvent(event)
    }

    /**
     * Only one listener is kept; a new call replaces the previous one.
     */
    fun setInterceptTouchListener(onListen: (MotionEvent?) -> Unit) {
        interceptListener = onListen
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Never taken; measuring always uses the default path.
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
