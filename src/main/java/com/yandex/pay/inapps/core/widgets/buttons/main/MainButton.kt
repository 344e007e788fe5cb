/*
 * Renders a payment button entirely from an immutable MainButtonViewState: assigning `state`
 * stores it and redraws through applyState. Init reads size, title and the inverse-colors flag
 * from XML attributes into the default state. applyState sets colors, clickability and the loader
 * from buttonState, shows either the container or the icon by size, and fills the title and
 * subline. setStatus changes only buttonState and skips unchanged values.
 */
package com.yandex.pay.inapps.core.widgets.buttons.main

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import mainButton.MainButtonViewState
import mainButton.MainButtonViewState.ButtonSize
import mainButton.MainButtonViewState.ButtonState
import databinding.MainButtonBinding
import ui.outline.RoundedOutlineProvider
import resourceids.AttrsRes
import resourceids.ColorRes
import resourceids.IconRes
import ui.utils.getThemeDrawable
import ui.utils.hide
import ui.utils.show

internal class MainButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Passing this as the parent attaches the inflated children straight to this FrameLayout.
     */
    private val binding = MainButtonBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Every assignment redraws, even an equal one. The field must be stored before applyState
     * runs, because applyEnabled and applyLoading read isInverseColors through the property.
     */
    @Volatile
    var state: MainButtonViewState = MainButtonViewState.createDefault()
        set(value) {
            field = value
            applyState(value)
        }

    init {
        // applyEnabled may later swap this for the inverse variant; the disabled and loading paths
        // leave whatever background was last set.
        background = getThemeDrawable(IconRes.mainButtonBackground)
        // This first assignment renders the button once with the XML values.
        state = state.copy(
            size = readSize(attrs),
            titleText = readText(attrs),
            isInverseColors = readBooleanAttr(attrs),
        )
        clipToOutline = true
        outlineProvider = RoundedOutlineProvider(context)
    }

    private fun readSize(attrs: AttributeSet?): MainButtonViewState.ButtonSize {
        val attrsArray = context.obtainStyledAttributes(attrs, AttrsRes.MainButton, 0, 0)
        try {
            val tag = attrsArray.getInt(AttrsRes.MainButton_size, 0)
            // The attribute is used as an ordinal into ButtonSize. A missing attribute gives 0,
            // the first declared constant. Any index not below the number of constants throws.
            return ButtonSize.values().getOrNull(tag)
                ?: throw IllegalStateException("Unsupported size: $tag")
        } finally {
            // Each reader obtains its own TypedArray and recycles it in finally, so recycling also
            // happens when readSize throws.
            attrsArray.recycle()
        }
    }

    private fun readBooleanAttr(attrs: AttributeSet?): Boolean {
        val attrsArray = context.obtainStyledAttributes(attrs, AttrsRes.MainButton, 0, 0)
        try {
            return attrsArray.getBoolean(AttrsRes.MainButton_inverseColors, false)
        } finally {
            attrsArray.recycle()
        }
    }

    private fun readText(attrs: AttributeSet?): String {
        val attrsArray = context.obtainStyledAttributes(attrs, AttrsRes.MainButton, 0, 0)
        return try {
            // A missing text attribute becomes an empty title rather than null.
            attrsArray.getString(AttrsRes.MainButton_text) ?: ""
        } finally {
            attrsArray.recycle()
        }
    }

    private fun applyState(state: MainButtonViewState) {
        when (state.buttonState) {
            ButtonState.ENABLED -> applyEnabled()
            ButtonState.DISABLED -> applyDisabled()
            ButtonState.LOADING -> applyLoading()
        }

        when (state.size) {
            ButtonSize.SMALL -> {
                binding.ypayContainer.hide()
                binding.ypayIcon.show()
            }
            ButtonSize.FULL -> {
                binding.ypayContainer.show()
                binding.ypayIcon.hide()
            }
        }
        binding.title.text = state.titleText
        // Only null hides the subline; an empty string keeps it visible but blank.
        if (state.sublineText != null) {
            binding.subline.text = state.sublineText
            binding.subline.isVisible = true
        } else {
            binding.subline.isVisible = false
        }
    }

    private fun applyDisabled() {
        binding.title.setTextColor(context.getColor(ColorRes.textDisabled))
        binding.subline.setTextColor(context.getColor(ColorRes.textDisabled))
        isEnabled = false
        isClickable = false
        // Clearing the foreground removes any loader drawable left over from the loading state.
        foreground = null
    }

    private fun applyEnabled() {
        binding.title.setTextColor(
            context.getColor(
                if (state.isInverseColors) ColorRes.titleInverse
                else ColorRes.title,
            ),
        )
        binding.subline.setTextColor(context.getColor(ColorRes.subline))
        background = getThemeDrawable(
            if (state.isInverseColors) IconRes.mainButtonBackgroundInverse
            else IconRes.mainButtonBackground,
        )
        isEnabled = true
        isClickable = true
        foreground = null
    }

    private fun applyLoading() {
        binding.title.setTextColor(
            context.getColor(
                if (state.isInverseColors) ColorRes.titleLoadingInverse
                else ColorRes.titleLoading,
            ),
        )
        // Loading only blocks clicks and leaves isEnabled as it was. After DISABLED the button
        // stays disabled, and the subline keeps its previous color.
        isClickable = false
        val loader = AnimatedVectorDrawableCompat.create(context, IconRes.mainButtonLoader)
        // create may return null. In that case no foreground is shown, and the safe call skips
        // start.
        foreground = loader
        loader?.start()
    }

    fun setStatus(state: MainButtonViewState.ButtonState) {
        // Repeating LOADING would otherwise build and start a fresh loader drawable and redraw
        // everything.
        if (this.state.buttonState == state) return
        this.state = this.state.copy(buttonState = state)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Never taken; measurement always goes to the default implementation.
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
