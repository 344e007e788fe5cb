/*
 * A tooltip bubble that sits below an anchor view in the same parent, with its pointer lined up
 * with the anchor's horizontal center. setAnchor stores the anchor, and every layout pass calls
 * updatePointer. That method measures the bubble, picks a start, center or end pointer gravity,
 * and sets x and y in parent coordinates. showAnimated and fadeOut fade alpha over 400 ms.
 * canAnimate is false while a fade runs, which blocks overlapping fades and stops hideIfAllowed
 * from cutting one short.
 */
package com.yandex.pay.inapps.core.widgets.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.ViewPropertyAnimator
import android.widget.LinearLayout
import app.res.dimens.DimenIds
import databinding.TooltipBinding
import resources2.StyleableIds

internal class TooltipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /**
     * Where the pointer sits along the bubble's top edge.
     */
    private enum class Position {
        TOP_START,
        TOP_CENTER,
        TOP_END,
    }

    private val binding = TooltipBinding.inflate(LayoutInflater.from(context), this)

    private val pointerWidth: Int = resources.getDimensionPixelSize(DimenIds.tooltipPointerWidth)
    private val pointerHeight: Int = resources.getDimensionPixelSize(DimenIds.tooltipPointerHeight)
    private val pointerMargin: Int = resources.getDimensionPixelSize(DimenIds.tooltipPointerMargin)

    /**
     * Starts at pointerWidth, the same fallback readRadius uses when the attribute is absent.
     */
    private var radius: Int = pointerWidth

    private var anchor: View? = null
    /**
     * Cleared when a fade starts and set again only in that fade's end listener.
     */
    private var canAnimate = true

    init {
        orientation = VERTICAL
        binding.bubble.text = readText(attrs)
        setRadius(readRadius(attrs))
        // The side padding equals pointerMargin, which getOffsetToMiddleOfPointer and the
        // centering bounds count on.
        setPadding(pointerMargin, 0, pointerMargin, 0)
    }

    private fun readRadius(attrs: AttributeSet?): Int {
        val styleable = StyleableIds.TooltipView
        val array = context.obtainStyledAttributes(attrs, styleable, 0, 0)
        return array.getDimensionPixelSize(
            StyleableIds.TooltipView_ypay_radius,
            pointerWidth
        ).also { array.recycle() }
    }

    private fun readText(attrs: AttributeSet?): String {
        val styleable = StyleableIds.TooltipView
        val array = context.obtainStyledAttributes(attrs, styleable, 0, 0)
        // A missing text attribute gives the bubble empty text; the typed array is recycled after
        // the read, as with the radius.
        return (array.getString(StyleableIds.TooltipView_ypay_text) ?: "").also { array.recycle() }
    }

    /**
     * Expects the tooltip to sit inside a View parent; the cast throws otherwise.
     */
    private fun getParentWidth(parent: ViewParent) =
        (parent as View).width

    private fun getLocationOnScreen(view: View): Pair<Int, Int> {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return Pair(location[0], location[1])
    }

    /**
     * Together with the minimum below, this bounds the anchor centers for which a centered bubble
     * fits inside the parent with pointerMargin to spare. With a parent 1000 px wide, a bubble 400
     * px wide and a 16 px margin, the range is 216 to 784.
     */
    private fun getMaxTargetXForCenteringPointer(): Float {
        return getParentWidth(parent) - measuredWidth / 2F - pointerMargin
    }

    private fun getMinTargetXForCenteringPointer(): Float {
        return measuredWidth / 2F + pointerMargin
    }

    /**
     * Distance from the bubble's outer edge to the middle of the pointer: with radius 12,
     * pointerWidth 24 and margin 16, this is 12 + 12 + 16 = 40.
     */
    private fun getOffsetToMiddleOfPointer(): Int {
        return radius + pointerWidth / 2 + pointerMargin
    }

    /** Places the tooltip below the anchor and aligns its pointer with the anchor's center. */
    private fun updatePointer() {
        val anchor = anchor ?: return
        // isInLayout is true only while a layout pass is running, so calls made outside one leave
        // the position unchanged; onLayout supplies the real update.
        if (!anchor.isInLayout) return

        val (anchorX, anchorY) = getLocationOnScreen(anchor)
        val (parentX, parentY) = getLocationOnScreen(parent as View)
        // The anchor's center, turned from screen coordinates into the parent's coordinates.
        val anchorCenterX = anchorX + anchor.width / 2F - parentX

        // Measures again so that measuredWidth is current for the bounds and offsets below.
        measure(
            layoutParams.width,
            layoutParams.height
        )


        // With the bounds 216..784 from the example above, an anchor at 100 gives TOP_START, 500
        // gives TOP_CENTER, and 900 or any negative value gives TOP_END.
        val position = when {
            anchorCenterX in 0F..getMinTargetXForCenteringPointer() -> Position.TOP_START
            anchorCenterX !in (getMinTargetXForCenteringPointer()..getMaxTargetXForCenteringPointer()) -> Position.TOP_END
            else -> Position.TOP_CENTER
        }

        placePointer(position, anchorCenterX)

        val topMargin =
            (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        // Places the bubble's top just under the anchor's bottom edge, in parent coordinates, plus
        // any top margin.
        y = (anchorY + anchor.height).toFloat() - parentY + topMargin

    }

    private fun placePointer(position: Position, targetX: Float) {
        when (position) {
            Position.TOP_START -> {
                setPointerGravity(Gravity.START)
                // Shifts the bubble so that the pointer's middle lands on targetX: with the offset
                // of 40 and a target of 100, x is 60.
                x = targetX - getOffsetToMiddleOfPointer()
            }

            Position.TOP_CENTER -> {
                setPointerGravity(Gravity.CENTER_HORIZONTAL)
                x = targetX - measuredWidth / 2F
            }

            Position.TOP_END -> {
                setPointerGravity(Gravity.END)
                // Mirrors the start case from the right edge: a target of 900, a width of 400 and
                // the offset of 40 give x = 540.
                x = targetX - measuredWidth + getOffsetToMiddleOfPointer()
            }
        }
    }

    private fun ViewPropertyAnimator.setAnimationEndListener(onAnimationEnd: () -> Unit) {
        setListener(AnimationEndListener(onAnimationEnd))
    }

    // With its vertical part given, the gravity is stored as passed, so setting it again asks for no layout.
    private fun setPointerGravity(horizontalGravity: Int) {
        val gravity = horizontalGravity or Gravity.TOP
        setGravity(gravity)
        // The container's foreground is positioned with the same gravity as the children of this
        // layout.
        binding.container.foregroundGravity = gravity
    }

    /**
     * Does nothing without an anchor, when already visible, or while a fade runs. Setting
     * visibility from GONE triggers a new layout, and onLayout then positions the bubble.
     */
    fun showAnimated() {
        if (anchor != null) {
            if (this.visibility != View.VISIBLE && canAnimate && anchor != null) {
                updatePointer()
                canAnimate = false
                // Alpha drops to 0 before the view becomes visible, so the fade starts from fully
                // transparent instead of flashing.
                alpha = 0f
                visibility = VISIBLE
                isClickable = true

                animate()
                    .alpha(1F)
                    .setDuration(400L)
                    .setAnimationEndListener {
                        canAnimate = true
                    }
            }
        }
    }

    /**
     * Has no effect while a fade is running, so it cannot interrupt one.
     */
    fun hideIfAllowed() {
        if (canAnimate) {
            visibility = View.GONE
        }
    }

    /**
     * Returns true only when a fade-out actually starts; visibility turns GONE when the fade ends,
     * not straight away.
     */
    fun fadeOut(): Boolean {
        if (visibility == VISIBLE && canAnimate) {
            canAnimate = false
            animate()
                .alpha(0f)
                .setDuration(400L)
                .setAnimationEndListener {
                    canAnimate = true
                    visibility = GONE
                }

            return true
        }
        return false
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Repositions the bubble on every layout pass, because this is where the isInLayout check
        // in updatePointer passes.
        updatePointer()
    }

    /**
     * Passing null clears the anchor, after which updatePointer and showAnimated do nothing.
     */
    fun setAnchor(view: View?) {
        anchor = view
        updatePointer()
    }

    fun setRadius(radius: Int) {
        // The stored radius feeds the pointer offset; the corner radius is applied only when the
        // bubble's background is a GradientDrawable.
        this.radius = radius
        (binding.bubble.background as? GradientDrawable)?.cornerRadius = radius.toFloat()
    }

    fun setText(stringId: Int) {
        binding.bubble.text = resources.getString(stringId)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
