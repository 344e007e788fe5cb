/*
 * Builds a toggle switch in code. A track view and an elevated round thumb are added to this
 * ConstraintLayout, and updateLayout recolours the track and pins the thumb to the start or end
 * edge. Changes to isChecked and to the enabled state both lead to updateLayout. It clones the
 * current constraints, rewires the anchors, applies them and then calls animateBoundsChange with
 * animationDuration.
 */
package com.yandex.pay.inapps.core.widgets.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import dimens.Dimens
import uikit.Colors
import uikit.Drawables
import ui.utils.animateBoundsChange

class YPaySwitch(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Every assignment triggers updateLayout, even with an unchanged value, so the track is
     * re-tinted and animateBoundsChange runs again.
     */
    var isChecked = false
        set(value) {
            field = value
            updateLayout()
        }

    /**
     * Read on each updateLayout call, including the first one from init, so a new value takes
     * effect from the next toggle or enable change.
     */
    var animationDuration: Long = 300

    /**
     * Ids are generated at runtime so ConstraintSet can address these children, which are created
     * in code rather than inflated.
     */
    private val thumbId = View.generateViewId()
    private val thumb = View(context).apply {
        id = thumbId
    }

    private val containerId = View.generateViewId()
    private val container = ConstraintLayout(context).apply {
        id = containerId
    }

    private val trackId = View.generateViewId()
    private val track = View(context).apply {
        id = trackId
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    init {
        // Clipping is turned off on the switch and the thumb so the thumb's elevation shadow can
        // draw outside its own bounds.
        clipChildren = false
        clipToOutline = false
        clipToPadding = false
        thumb.clipToOutline = false

        container.layoutParams = LayoutParams(
            resources.getDimensionPixelSize(Dimens.switchContainerWidth),
            resources.getDimensionPixelSize(Dimens.switchContainerHeight)
        )

        val paddingHorizontal = resources.getDimensionPixelSize(Dimens.switchPaddingHorizontal)
        val paddingVertical = resources.getDimensionPixelSize(Dimens.switchPaddingVertical)
        // Parent constraints in ConstraintLayout refer to the padded content area. This padding
        // therefore leaves space between the track and thumb and the switch's edges.
        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)

        // mutate() gives the thumb its own drawable state, so tinting it does not change other
        // users of the same resource. If the drawable is missing, the thumb has no background.
        val drawable: Drawable? = ContextCompat.getDrawable(context, Drawables.roundShape)?.mutate()
        if (drawable != null) {
            val tint = ContextCompat.getColor(context, Colors.switchThumb)
            val wrappedDrawable = DrawableCompat.wrap(drawable)
            DrawableCompat.setTint(wrappedDrawable, tint)
            thumb.background = drawable
        }
        thumb.elevation = resources.getDimensionPixelSize(Dimens.switchThumbElevation).toFloat()

        // The track is added before the thumb, so the thumb draws on top of it. The thumb's
        // elevation also lifts it.
        addView(
            track,
            LayoutParams(
                resources.getDimensionPixelSize(Dimens.switchTrackWidth),
                resources.getDimensionPixelSize(Dimens.switchTrackHeight)
            )
        )
        addView(
            thumb,
            LayoutParams(
                resources.getDimensionPixelSize(Dimens.switchThumbSize),
                resources.getDimensionPixelSize(Dimens.switchThumbSize)
            )
        )

        // Sets the initial tint and constraints before first layout: enabled, and unchecked with
        // the thumb at the start.
        updateLayout()
    }

    /**
     * Re-tints the track whenever enabled changes. The thumb's tint stays the same.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        updateLayout()
    }

    private fun updateLayout() {
        // Disabled takes priority over checked. For example, enabled=false with checked=true gives
        // switchTrackDisabled, and the thumb still sits at the end.
        val colorId = when {
            isEnabled && isChecked -> Colors.switchTrackChecked
            isEnabled && !isChecked -> Colors.switchTrackUnchecked
            else -> Colors.switchTrackDisabled
        }
        // A freshly fetched, mutated drawable is used on each update, so every tint applies to a
        // drawable of its own.
        val drawable: Drawable? = ContextCompat.getDrawable(context, Drawables.roundShape)?.mutate()
        if (drawable != null) {
            val tint = ContextCompat.getColor(context, colorId)
            val wrappedDrawable = DrawableCompat.wrap(drawable)
            DrawableCompat.setTint(wrappedDrawable, tint)
            track.background = drawable
        }
        val constraintSet = ConstraintSet().apply {
            // Cloning first keeps the children's sizes and any other constraints. Only the anchors
            // set below change.
            clone(this@YPaySwitch)
            // Pinning all four sides of the track to the parent centres it.
            connect(trackId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            connect(trackId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            connect(trackId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(trackId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            // The opposite horizontal anchor is cleared first. If both were left set, the thumb
            // would be centred instead of pushed to one edge.
            if (isChecked) {
                clear(thumbId, ConstraintSet.START)
                connect(thumbId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                connect(thumbId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(thumbId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            } else {
                clear(thumbId, ConstraintSet.END)
                connect(thumbId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                connect(thumbId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(thumbId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }
        }
        // applyTo writes the set into the children's layout params, so it must come after every
        // connect and clear call above.
        constraintSet.applyTo(this)

        // Runs on every update, including the first one from init.
        animateBoundsChange(animationDuration)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
