/*
 * Draws a selectable payment-method tile: a background layer, which can be a theme color, a
 * drawable from XML or a tint taken from a remote image, under a selection border that fades in
 * and out. State comes either from direct render calls or from a Flow passed to bindStates. That
 * flow is remembered and collected again whenever onScopeAttached supplies a new scope, while
 * detach hides the border. currentBackground records what is applied, so an equal custom
 * background is not applied twice. Switching to a new custom background or to the default cancels
 * any pending image load.
 */
package com.yandex.pay.inapps.core.widgets.view.carousel

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import androidx.core.view.isGone
import view.animation.fadeIn
import view.animation.fadeOut
import colors.ColorIds
import com.yandex.pay.inapps.core.widgets.layouts.coroutunes.ScopedConstraintLayout
import com.yandex.pay.inapps.core.widgets.view.carousel.model.Background
import databinding.ExpirationDate
import app.res.dimens.DimenIds
import ui.utils.dominantColor
import ui.utils.loadBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import resources2.StyleableIds
import util.getDrawableOrNull

internal class PaymentMethodSelectableView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScopedConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = ExpirationDate.inflate(LayoutInflater.from(context), this)

    /**
     * Kept so onScopeAttached can resume collecting the same flow in a fresh scope.
     */
    private var states: Flow<State>? = null
    /**
     * Mirrors the border's visibility; updateSelection animates only when this value changes.
     */
    private var selected = false

    private var collectJob: Job? = null
    private var loadJob: Job? = null
    private var currentBackground: Background? = null
    private var lastBackground: Background? = null

    data class State(
        val background: Background?,
        val selected: Boolean
    )

    init {
        /**
         * resolveBackground already applies the resolved background. render applies it again, and
         * a custom background is then skipped because it equals currentBackground.
         */
        render(State(resolveBackground(attrs), selected = false))

        /**
         * A fixed placeholder layer with the same corner radius as the main background, built once
         * and never touched by render.
         */
        binding.ypayInAppsPlaceholderBackground.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = context.resources.getDimensionPixelSize(DimenIds.cornerRadius).toFloat()
            setColor(context.getColor(ColorIds.placeholderBackground))
        }
    }

    private fun resolveBackground(attrs: AttributeSet?): Background {
        val style = context.obtainStyledAttributes(
            attrs,
            StyleableIds.paymentMethodSelectableView,
            0,
            0
        )

        val backgroundDrawable = style.getDrawableOrNull(
            StyleableIds.paymentMethodSelectableViewBackground
        )
        // The drawable has already been pulled out, so the TypedArray can be released here.
        style.recycle()

        // The attribute's presence selects the drawable variant. Without it the view uses Default.
        val resolved = if (null != backgroundDrawable) {
            Background.CustomBackground.DrawableBackground(
                backgroundDrawable
            )
        } else {
            Background.Default
        }

        lastBackground = resolved
        applyBackground(resolved)
        return resolved
    }

    /**
     * The border drawable is rebuilt on every call. currentBackground is written last so
     * applyCustomBackground compares against the previous value.
     */
    private fun applyBackground(override: Background) {
        when (override) {
            is Background.CustomBackground -> applyCustomBackground(override)
            Background.Default -> applyDefaultBackground()
        }
        applyBorderDrawable()
        currentBackground = override
    }

    private fun applyBorderDrawable() {
        binding.apply {
            val selectedColor = context.getColor(ColorIds.selectionBorder)
            val unselectedColor = context.getColor(ColorIds.selectionOuterBorder)
            val secondaryDrawable = GradientDrawable().apply {
                setStroke(
                    context.resources.getDimensionPixelSize(DimenIds.selectionOuterStrokeWidth),
                    unselectedColor
                )
                setColor(Color.TRANSPARENT)
                cornerRadius =
                    context.resources.getDimensionPixelSize(
                        DimenIds.cornerRadius
                    ).toFloat()
                shape = GradientDrawable.RECTANGLE
            }

            val primaryDrawable = GradientDrawable().apply {
                setStroke(
                    context.resources.getDimensionPixelSize(DimenIds.selectionInnerStrokeWidth),
                    selectedColor
                )
                setColor(Color.TRANSPARENT)
                cornerRadius =
                    context.resources.getDimensionPixelSize(
                        DimenIds.selectionInnerCornerRadius
                    ).toFloat()

                shape = GradientDrawable.RECTANGLE
            }
            // LayerDrawable draws in array order, so the inner stroke is painted over the outer
            // one.
            val selectionBorderDrawable = LayerDrawable(arrayOf(secondaryDrawable, primaryDrawable))
            ypayInAppsBackgroundSelectionBorder.background = selectionBorderDrawable
        }
    }

    private fun applyCustomBackground(
        override: Background.CustomBackground
    ) {
        // Only custom backgrounds are skipped when unchanged; Default is reapplied every time.
        if (override == currentBackground) return

        // Cancelling here stops an earlier image load from finishing later and overwriting the new
        // background.
        loadJob?.cancel()
        if (override is Background.CustomBackground.DrawableBackground) {
            binding.ypayInAppsBackground.background = override.drawable
        } else if (override is Background.CustomBackground.Url) {
            loadBitmapBackground(override)
        }
    }

    private fun applyDefaultBackground() {
        loadJob?.cancel()
        binding.ypayInAppsBackground.background = defaultBackgroundDrawable
    }

    private fun loadBitmapBackground(override: Background.CustomBackground.Url) {
        // Bitmap loading and color extraction run on Dispatchers.Default. The resulting drawable
        // is assigned after withContext returns, back in the scope's own context.
        loadJob = scope.launch {
            binding.ypayInAppsBackground.background = withContext(Dispatchers.Default) {
                loadBitmap(context, override.url)
                    ?.let {
                        // If the bitmap or its dominant color is null, the block yields null and
                        // the background is cleared instead of tinted.
                        val dominantColor = it.dominantColor(180) ?: return@withContext null

                        // An alpha of 60 out of 255 gives about 24% opacity. For example, a
                        // dominant 0xFF3366CC becomes 0x3C3366CC.
                        val alpha = 60
                        val red = Color.red(dominantColor)
                        val green = Color.green(dominantColor)
                        val blue = Color.blue(dominantColor)
                        val pastelColor = Color.argb(alpha, red, green, blue)

                        GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE
                            cornerRadius =
                                context.resources.getDimensionPixelSize(
                                    DimenIds.cornerRadius
                                ).toFloat()
                            setColor(pastelColor)
                        }
                    }
            }
        }
    }

    /**
     * A getter, so each access builds a new drawable with the current theme color.
     */
    private val defaultBackgroundDrawable: Drawable get() {
        val defaultColor = context.getColor(ColorIds.defaultBackground)
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = context.resources.getDimensionPixelSize(DimenIds.cornerRadius).toFloat()
            setColor(defaultColor)
        }
    }

    private fun updateSelection(selected: Boolean) {
        // The change is computed before the field is overwritten, and the field is updated even
        // when nothing changed.
        val changed = selected != this@PaymentMethodSelectableView.selected
        this@PaymentMethodSelectableView.selected = selected
        if (!changed) return
        if (selected) {
            binding.ypayInAppsBackgroundSelectionBorder.fadeIn(100)
        } else {
            binding.ypayInAppsBackgroundSelectionBorder.fadeOut(100)
        }
    }

    /**
     * Hides the border at once without animation. Resetting selected means the next render with
     * selected = true counts as a change and fades the border in.
     */
    private fun hideSelectionBorder() {
        binding.ypayInAppsBackgroundSelectionBorder.isGone = true
        selected = false
    }

    override fun onDetachedCleanup() {
        super.onDetachedCleanup()
        hideSelectionBorder()
    }

    /**
     * bindStates cancels the old collection job and relaunches it in the new scope.
     */
    override fun onScopeAttached(coroutineScope: CoroutineScope) {
        super.onScopeAttached(coroutineScope)
        states?.let(::bindStates)
    }

    fun render(state: State) {
        // A null background leaves the current one in place; only the selection is updated.
        state.background?.let(::applyBackground)
        updateSelection(state.selected)
    }

    fun bindStates(states: Flow<State>) {
        // Starting from a hidden border lets the first emitted selection fade in.
        hideSelectionBorder()

        collectJob?.cancel()
        collectJob = scope.launch {
            states.collect(::render)
        }

        // The flow is saved only after launching, and it is overwritten on each call.
        this.states = states
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Never true; measuring always falls through to the default
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

}
