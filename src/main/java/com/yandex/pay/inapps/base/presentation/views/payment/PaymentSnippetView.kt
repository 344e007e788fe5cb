/*
 * A placeholder row that can only be in a loading state. On construction it applies equal top and
 * bottom padding from a dimension resource and then renders Loading. Loading hides the label,
 * fades in the shimmer, and fades out the icon, caption and badge.
 */
package com.yandex.pay.inapps.base.presentation.views.payment

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import view.animation.fadeIn
import view.animation.fadeOut
import app.binding.ShimmerPlaceholderBinding
import app.res.dimens.DimenIds
import ui.utils.getDimensionSize
import ui.utils.hide

internal class PaymentSnippetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {
    private val binding = ShimmerPlaceholderBinding.inflate(LayoutInflater.from(context), this)

    init {
        // The same pixel size is used as both top and bottom padding. Left and right padding stay
        // zero.
        with(context.getDimensionSize(DimenIds.dimen04).toInt()) {
            setPadding(0, this, 0, this)
        }
        // Rendering here gives the view its loading look before any caller calls render.
        render(State.Loading)
    }

    fun render(state: State) {
        when (state) {
            is State.Loading -> {
                applyLoadingState(binding)
            }
        }
    }

    private fun applyLoadingState(binding: ShimmerPlaceholderBinding) {
        with(binding) {
            labelText.hide()
            shimmerLayout.fadeIn()
            iconImage.fadeOut()
            captionText.fadeOut()
            badgeImage.fadeOut()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Never taken; measuring always uses the default path.
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Loading is the only subtype, so the when in render has a single branch.
     */
    sealed interface State {
        object Loading : State
    }

    private companion object
}
