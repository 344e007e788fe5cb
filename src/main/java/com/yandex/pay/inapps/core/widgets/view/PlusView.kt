/*
 * Draws a Plus badge from a PlusStateView: assigning state stores it and runs applyState, which
 * picks one of five renderings by viewState. Each visible rendering sets the label text and both
 * icons, but hiding only changes this view's own visibility, so text and icons keep their old
 * values until the next visible state overwrites them. PLUS_POINTS and ALMOST_LIMIT hide the badge
 * when points is zero, while LIMIT_REACHED and PLUS_AFTER_TRIAL show it whatever the count.
 */
package com.yandex.pay.inapps.core.widgets.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import databinding.PlusViewBinding
import strings.PluralResources
import strings.StringRes

/**
 * A view that displays the Plus badge.
 *
 * [PlusView] dynamically changes its state based on the [PlusStateView]:
 * - The points count is updated according to the [PlusStateView.points] value.
 */
internal class PlusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyle, defStyleRes) {

    private val binding = PlusViewBinding.inflate(LayoutInflater.from(context), this, true)

    /** The current state of the Plus badge. */
    var state: PlusStateView = PlusStateView.getNoLimitState()
        set(value) {
            // The initial no-limit default is set without passing through this setter, so the
            // inflated layout stays as it is until state is first assigned.
            field = value
            applyState(value)
        }

    private fun applyState(state: PlusStateView) {
        when (state.viewState) {
            PlusStateView.ViewState.PLUS_POINTS -> showPlusPoints(state.points)
            PlusStateView.ViewState.ALMOST_LIMIT -> showAlmostLimit(state.points)
            PlusStateView.ViewState.LIMIT_REACHED -> showLimitReached()
            PlusStateView.ViewState.NO_LIMIT -> hidePlus()
            PlusStateView.ViewState.PLUS_AFTER_TRIAL -> showPlusAfterTrial(state.points)
        }
    }

    private fun showAlmostLimit(points: Int) {
        if (points != 0) {
            this.isVisible = true
            // The points value picks the plural form and is also the format argument; a full stop
            // is added after it, so 5 gives the plural text for 5 followed by ".".
            val pointsString = resources.getQuantityString(
                PluralResources.plusPoints,
                points,
                points
            )
            binding.pointsText.text = "%s.".format(pointsString)
            binding.plusIcon.isVisible = true
            // This is the only state that shows both the plus icon and the limit icon.
            binding.limitIcon.isVisible = true
        } else {
            hidePlus()
        }
    }

    private fun showLimitReached() {
        this.isVisible = true
        // Shows the limit text alone, with both icons hidden.
        binding.pointsText.text = context.getString(StringRes.limitReached)
        binding.plusIcon.isVisible = false
        binding.limitIcon.isVisible = false
    }

    private fun showPlusPoints(points: Int) {
        if (points != 0) {
            this.isVisible = true
            binding.pointsText.text = resources.getQuantityString(
                PluralResources.plusPoints,
                points,
                points
            )
            binding.plusIcon.isVisible = true
            binding.limitIcon.isVisible = false
        } else {
            hidePlus()
        }
    }

    private fun showPlusAfterTrial(points: Int) {
        this.isVisible = true
        // Unlike the points states, this one shows even when points is zero; the count is passed
        // as a decimal string.
        binding.pointsText.text = resources.getString(StringRes.plusAfterTrial, points.toString())
        binding.plusIcon.isVisible = false
        binding.limitIcon.isVisible = false
    }

    private fun hidePlus() {
        // Only visibility changes here; the text and icon flags stay as the last visible state
        // left them.
        this.isVisible = false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
