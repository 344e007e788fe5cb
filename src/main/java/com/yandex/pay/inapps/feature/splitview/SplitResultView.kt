/*
 * Custom ConstraintLayout that inflates the split progress layout into itself when it is built.
 * Apart from that it behaves as a plain ConstraintLayout. Measuring is left entirely to the
 * superclass, as the guarded early return never runs.
 */
package com.yandex.pay.inapps.feature.splitview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import split.view.binding.SplitProgressBinding

class SplitResultView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The binding's views are inflated with this view as their parent.
     */
    private val binding = SplitProgressBinding.inflate(
        LayoutInflater.from(context),
        this
    )

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Never true: measuring always goes through the superclass.
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
