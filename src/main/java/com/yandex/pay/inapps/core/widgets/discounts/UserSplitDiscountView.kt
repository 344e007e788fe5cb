/*
 * Builds a FrameLayout that inflates the user split discount layout into itself when it is
 * constructed, and otherwise measures and lays out as a plain FrameLayout.
 */
package com.yandex.pay.inapps.core.widgets.discounts

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout
import databinding.UserSplitDiscountBinding
import discount2.UserSplitDiscountViewState

class UserSplitDiscountView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * With this view as parent and attachToParent set to true, the inflated views become children
     * of this view during construction, and the binding keeps references to them.
     */
    private val binding = UserSplitDiscountBinding.inflate(LayoutInflater.from(context), this, true)

    @Volatile
    private var state = UserSplitDiscountViewState.Zero

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

}
