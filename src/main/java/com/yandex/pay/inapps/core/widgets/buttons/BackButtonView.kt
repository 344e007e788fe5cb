/*
 * Wraps a single back-arrow ImageView in a FrameLayout, giving it padding, a transparent
 * background, a state-list animator and an accessibility description. Clickability, focusability
 * and the click listener set on the container are copied onto the inner icon, so both react the
 * same way.
 */
package com.yandex.pay.inapps.core.widgets.buttons

import android.animation.AnimatorInflater
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import dimens.DimenRes
import resourceids.AnimatorRes
import resourceids.IconRes
import strings.StringRes

internal class BackButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * The icon is clickable itself, so it consumes touches that land on it; the overrides below
     * keep it in step with the container.
     */
    private val backIcon = ImageView(context)

    init {
        with(backIcon) {
            val iconPadding = resources.getDimensionPixelSize(DimenRes.p10)
            val iconSize = resources.getDimensionPixelSize(DimenRes.p08)
            // The padding sits inside the iconSize square, so the drawn arrow is smaller than
            // iconSize by twice iconPadding in each direction.
            layoutParams = LayoutParams(iconSize, iconSize)
            setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
            stateListAnimator = AnimatorInflater.loadStateListAnimator(context, AnimatorRes.buttonStateAnimator)
            isClickable = true
            isFocusable = true
            setBackgroundColor(context.getColor(android.R.color.transparent))
            setImageResource(IconRes.backArrow)
            contentDescription = context.getString(StringRes.backButtonDescription)
        }
        addView(backIcon)
    }

    /**
     * Without copying this onto the icon, turning clickability off on the container would leave
     * the icon still taking taps.
     */
    override fun setClickable(clickable: Boolean) {
        super.setClickable(clickable)
        backIcon.isClickable = clickable
    }

    override fun setFocusable(focusable: Boolean) {
        super.setFocusable(focusable)
        backIcon.isFocusable = focusable
    }

    /**
     * The same listener goes on both views, so it fires whether the icon or the container's
     * uncovered area is tapped; passing null clears both.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        super.setOnClickListener(l)
        backIcon.setOnClickListener(l)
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
