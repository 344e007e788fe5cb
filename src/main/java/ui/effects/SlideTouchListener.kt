/*
 * Drives a slide-to-confirm control from touch events. It moves the view to follow the finger and
 * reports progress through onSlideProgress. On release it animates back to minX or forward to
 * range, depending on a 0.7 threshold, and feeds interpolated progress to the same callback.
 * During a drag it sets the shared ShakeAnimator's running flag so the idle shake loop skips its
 * turns.
 */
package ui.effects

import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator

/**
 * Touch listener for slide-to-confirm gesture with reveal progress.
 */
class SlideTouchListener(
    private val isInteractive: () -> Boolean,
    private val onSlideProgress: (Float) -> Unit,
    private val sliderAnimator: ShakeAnimator,
    private val touchOffset: Float,
    private val minX: Float,
    private val range: Float
) : View.OnTouchListener {

    /**
     * Maps a clamped x to progress: with minX 0 and range 300, an x of 240 gives 0.8.
     */
    private fun toProgress(x: Float) = (x - minX) / range

    private fun updateReverseProgress(startProgress: Float, animator: ValueAnimator) {
        // Shrinks linearly from the release progress to zero: a start of 0.5 at fraction 0.4 gives
        // 0.6 × 0.5 = 0.3.
        val progress = (1f - animator.animatedFraction) * startProgress
        onSlideProgress(progress)
    }

    private fun resetProgress() {
        onSlideProgress(0f)
    }

    private fun updateForwardProgress(startProgress: Float, animator: ValueAnimator) {
        // Closes the remaining gap to 1: a start of 0.8 at fraction 0.5 gives 0.8 + 0.5 × 0.2 =
        // 0.9.
        val progress = startProgress + animator.animatedFraction * (1f - startProgress)
        onSlideProgress(progress)
    }

    private fun completeProgress() {
        onSlideProgress(1f)
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Returning false leaves the event unconsumed and the view unmoved while the control is
        // not interactive.
        if (!isInteractive() || v == null || event == null) return false

        // Calculate new position based on raw touch coordinate
        val newX = (event.rawX - touchOffset).coerceIn(minX, range)
        val currentProgress = toProgress(newX)

        // Update slide progress for reveal animations
        onSlideProgress(currentProgress)

        // Progress has already been reported above for every action, so ACTION_UP and
        // ACTION_CANCEL first report the release position and then animate or reset from it.
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Marks the slider as busy so the shake loop skips its turn while the finger holds
                // it.
                sliderAnimator.running = true
                v.x = newX
                return true
            }
            MotionEvent.ACTION_UP -> {
                // Check if slider has slid far enough to complete
                if (currentProgress < SLIDE_COMPLETE_THRESHOLD) {
                    // Snap back to start
                    v.animate()
                        .x(minX)
                        .setDuration(ANIMATION_DURATION_SHORT_MS)
                        .setInterpolator(AccelerateInterpolator())
                        .setUpdateListener { animator ->
                            // Reverse progress updates
                            updateReverseProgress(currentProgress, animator)
                        }
                        .withEndAction {
                            resetProgress()
                        }
                } else {
                    // Slide to end
                    v.animate()
                        .x(range)
                        .setDuration(ANIMATION_DURATION_SHORT_MS)
                        .setInterpolator(AccelerateInterpolator())
                        .setUpdateListener { animator ->
                            // Forward progress updates
                            updateForwardProgress(currentProgress, animator)
                        }
                        .withEndAction {
                            completeProgress()
                        }
                }
                // This runs as soon as the animation is set up, not when it ends, so click
                // handlers see the view before it settles.
                v.performClick()
                sliderAnimator.running = false
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                // Reset to initial position
                v.x = minX
                onSlideProgress(0f)
                sliderAnimator.running = false
                return true
            }
        }
        return true
    }

    private companion object {
        const val SLIDE_COMPLETE_THRESHOLD = 0.7f
        const val ANIMATION_DURATION_SHORT_MS = 150L
    }
}
