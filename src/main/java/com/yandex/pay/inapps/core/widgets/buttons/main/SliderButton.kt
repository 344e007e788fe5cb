/*
 * Renders a MainButtonViewState as a pay button that the user confirms by dragging a slider across
 * it. Assigning state sends ENABLED and LOADING to their handlers. The enabled path resets the
 * slider to its start, then shakes the slider and shimmers the title in the view tree's lifecycle
 * scope. Drag progress from SlideTouchListener drives updateProgress, which cross-fades the arrow
 * into the check mark; full progress vibrates and calls the finish listener. A plain tap only
 * vibrates briefly and shakes the slider once.
 */
package com.yandex.pay.inapps.core.widgets.buttons.main

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import bindings.SliderButtonBinding
import com.yandex.pay.inapps.base.R
import ui.effects.ShakeAnimator
import ui.effects.SlideTouchListener
import ui.effects.TextShimmer
import kotlinx.coroutines.launch
import mainButton.MainButtonViewState
import ui.outline.RoundedOutlineProvider
import resourceids.IconRes
import app.resourceids.StringIds
import ui.utils.getThemeDrawable
import app.vibration.VibrationController

internal class SliderButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    @Volatile
    var state: MainButtonViewState = MainButtonViewState.createDefault()
        set(value) {
            // The field is stored before applyState runs, so the handlers and any later read of
            // state see the new value.
            field = value
            applyState(value)
        }

    private val binding = SliderButtonBinding.inflate(LayoutInflater.from(context), this)

    private val startPadding = resources.getDimension(R.dimen.ypay_slider_title_start_padding)
    private val startOffset = resources.getDimension(R.dimen.ypay_slider_start_offset)
    private val vibrator = VibrationController(context = context)
    private var onFinishSlideListener: () -> Unit = {}

    /**
     * Width is captured once, at first use, which comes from onLayout. The track length is the
     * laid-out width minus the title padding and the start offset.
     */
    private val sliderEndPosition by lazy { width - startPadding - startOffset }

    /**
     * Each shake resets progress to 0, so the arrow look comes back while the slider wobbles.
     * restX uses the same dimension as startOffset, so the slider rests where onEnabled places it.
     */
    private val sliderAnimator: ShakeAnimator by lazy {
        ShakeAnimator(
            shakeDistance = resources.getDimension(R.dimen.ypay_slider_shake_amplitude),
            onShake = { updateProgress(0f) },
            restX = resources.getDimension(R.dimen.ypay_slider_start_offset)
        )
    }

    /**
     * The gradient is sized to the title text measured when this lazy is first read. Later title
     * changes get a new shader in onEnabled but leave this one as it was.
     */
    private val sliderTitleAnimator: TextShimmer by lazy {
        TextShimmer(
            gradient = createTitleGradient(
                binding.ypayTitle,
                getSlideToPayGradient()
            )
        )
    }

    /**
     * The touch offset uses this view's x at the time the listener is created. isInteractive
     * follows isClickable, which onLoading clears, so dragging stops while loading.
     */
    private val sliderTouchListener by lazy {
        SlideTouchListener(
            isInteractive = { isClickable },
            onSlideProgress = { progress ->
                updateProgress(progress)
                if (progress == 1.0f) {
                    vibrator.vibratePattern(
                        timingsPattern = vibrationPattern,
                        amplitudePattern = alphaPattern
                    )
                    onFinishSlideListener()
                }
            },
            sliderAnimator = sliderAnimator,
            touchOffset = x + startOffset + startPadding / 2,
            minX = startOffset,
            range = sliderEndPosition
        )
    }

    private var isLoading = false

    init {
        background = getThemeDrawable(R.drawable.ypay_slider_background)
        clipToOutline = true
        outlineProvider = RoundedOutlineProvider(context)
        setOnClickListener {
            // Taps do nothing while loading.
            if (isLoading) return@setOnClickListener
            vibrator.vibratePattern(
                timingsPattern = shortVibrationPattern,
                amplitudePattern = shortAlphaPattern
            )

            // Without a lifecycle owner in the view tree the tap still vibrates but no shake runs.
            findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
                sliderAnimator.shakeOnce(
                    view = binding.ypaySliderContainer,
                    distance = resources.getDimension(R.dimen.ypay_slider_click_shake_distance)
                )
            }
        }
    }

    fun setOnFinishSlideListener(listener: () -> Unit) {
        onFinishSlideListener = listener
    }

    /**
     * The positions argument is null, so these four colors are spread evenly along the gradient.
     */
    private fun getSlideToPayGradient(): IntArray = intArrayOf(
        context.getColor(StringIds.phoneHint),
        context.getColor(StringIds.nameHint),
        context.getColor(StringIds.dateHint),
        context.getColor(StringIds.codeHint),
    )

    /**
     * The gradient runs horizontally from 0 to the measured text width, and CLAMP repeats the edge
     * colors beyond that.
     */
    private fun createTitleGradient(
        textView: TextView,
        colors: IntArray
    ): LinearGradient = LinearGradient(
        0f, 0f,
        textView.paint.measureText(textView.text.toString()),
        0f,
        colors,
        null,
        Shader.TileMode.CLAMP
    )

    private fun applyState(state: MainButtonViewState) {
        when (state.buttonState) {
            MainButtonViewState.ButtonState.ENABLED -> onEnabled(state)
            MainButtonViewState.ButtonState.DISABLED -> onDisabled(state)
            MainButtonViewState.ButtonState.LOADING -> onLoading(state)
        }
    }

    // The arrow turns into the check mark over the last 70% of the slide.
    private fun updateProgress(progress: Float) {
        if (isLoading) return
        // Worked numbers: progress 0.3 or less gives 0. Progress 0.65 gives 0.5: the title and
        // arrow are at half alpha, the arrow is turned 45°, and the check is at half alpha and
        // -45°. Progress 1.0 gives 1, with the check upright at 0° and the arrow hidden.
        val adjustedProgress = ((progress - 0.3f) / 0.7f).coerceAtLeast(0f)
        binding.ypayTitleContainer.alpha = 1f - adjustedProgress
        binding.ypayArrow.alpha = 1f - adjustedProgress
        binding.ypayArrow.rotation = (adjustedProgress * 90f)
        binding.ypayCheck.alpha = adjustedProgress
        binding.ypayCheck.rotation = (adjustedProgress * 90f) - 90
    }

    private fun onDisabled(state: MainButtonViewState) {
    }

    private fun onEnabled(state: MainButtonViewState) {
        background = getThemeDrawable(R.drawable.ypay_slider_background)
        isEnabled = true
        isClickable = true
        // Clearing the foreground removes any loader left by onLoading.
        foreground = null
        isLoading = false
        binding.ypayTitleContainer.setPadding(resources.getDimension(R.dimen.ypay_slider_title_start_padding).toInt(), 0, 0, 0)
        binding.ypayTitle.text = state.titleText
        binding.ypayTitle.paint.shader = createTitleGradient(binding.ypayTitle, getSlideToPayGradient())
        updateProgress(0f)
        // Moves the slider back to its resting position after a finished slide or loading.
        binding.ypaySliderContainer.x = startOffset
        binding.ypaySliderContainer.visibility = VISIBLE
        // isLoading was just set to false, so only width matters here. Before the first layout the
        // animation is started by onLayout instead.
        if (width > 0 && !isLoading) {
            startSliderAnimation()
        }
    }

    private fun onLoading(state: MainButtonViewState) {
        isClickable = false
        // If the animated drawable cannot be created, the foreground is left null and nothing is
        // started.
        foreground = AnimatedVectorDrawableCompat.create(
            context,
            IconRes.mainButtonLoader
        )?.also {
            it.start()
        }
        isLoading = true
        binding.ypayTitle.text = state.loadingText
        binding.ypayTitleContainer.alpha = 0.6f
        binding.ypayTitleContainer.setPadding(0, 0, 0, 0)
        // Hiding the slider, together with isClickable being false, takes away every way to start
        // the slide.
        binding.ypaySliderContainer.visibility = GONE
    }

    private fun startSliderAnimation() {
        findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
            sliderAnimator.startShaking(binding.ypaySliderContainer)
            sliderTitleAnimator.startShimmer(binding.ypayTitle)
        }
    }

    override fun invalidate() {
        // Every invalidate stops both animations before the redraw.
        sliderAnimator.stopShaking()
        sliderTitleAnimator.stopShimmer()
        super.invalidate()
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)
        // Attaching here makes the lazy listener build its range from the laid-out width.
        binding.ypaySliderContainer.setOnTouchListener(sliderTouchListener)
        if (!isLoading) {
            startSliderAnimation()
        } else {
            updateProgress(1f)
            // The slider is placed at the track end, its finished position.
            binding.ypaySliderContainer.x = sliderEndPosition
            sliderAnimator.stopShaking()
            sliderTitleAnimator.stopShimmer()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (1 == 0) {
            setMeasuredDimension(0, 0)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    companion object {
        /**
         * Each timing array matches its amplitude array in length: five entries for the finished
         * slide and three for a tap.
         */
        private val vibrationPattern = longArrayOf(0, 30, 25, 60, 0)
        private val alphaPattern = arrayOf(0, 255, 0, 80, 0).toIntArray()
        private val shortVibrationPattern = longArrayOf(0, 60, 0)
        private val shortAlphaPattern = arrayOf(0, 80, 0).toIntArray()
    }

}
