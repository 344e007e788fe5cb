/*
 * Inflates the Plus trial layout into itself, shows a points label, and reports the trial switch's
 * checked state only after the caller has marked the trial as editable with setTrialEditable.
 */
package com.yandex.pay.inapps.core.widgets.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.LinearLayout
import databinding.PlusTrialBinding
import strings.StringRes

internal class PlusTrialView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0,
) : LinearLayout(context, attrs, defStyle, defStyleRes) {
    private val binding = PlusTrialBinding.inflate(LayoutInflater.from(context), this, true)

    private var trialEditable: Boolean = false
    /**
     * Null while trial editing is off, whatever the switch shows; otherwise it is the switch's
     * checked value, read fresh on each access.
     */
    val trialStatus: Boolean?
        get() = if (trialEditable) {
            binding.trialSwitch.isChecked
        } else {
            null
        }

    /**
     * Passes the flag on to the switch, because disabling this layout alone leaves its child views
     * enabled.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        binding.trialSwitch.isEnabled = enabled
        rootView.isEnabled = enabled
    }

    fun setPoints(points: Int) {
        // The count goes into the format argument as a decimal string, so 150 becomes "150".
        binding.pointsText.text = resources.getString(StringRes.plusTrialPoints, points.toString())
    }

    fun setTrialEditable(editable: Boolean) {
        this.trialEditable = editable
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
