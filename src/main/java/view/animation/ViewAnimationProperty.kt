/*
 * Describes one animatable view property as a float range plus three hooks that animateProperty
 * calls in order. isChanged decides whether to animate at all, createValuesHolder gives the
 * ValueAnimator its floats, and createUpdateListener writes each animated value back to the view.
 * The alpha, translationY and scale subclasses assign animatedValue to their property, while the
 * shimmer subclass sweeps a band across a TextView by rebuilding its paint shader every frame.
 */
package view.animation

import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.graphics.ComposeShader
import android.graphics.LinearGradient
import android.graphics.PorterDuff
import android.graphics.Shader
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt

internal sealed class ViewAnimationProperty(
    private val values: List<Float>
) {

    /**
     * Returns false when the view already holds the target, so animateProperty skips the animator
     * and calls onFinish at once unless force is set.
     */
    abstract fun isChanged(view: View): Boolean

    abstract fun createUpdateListener(view: View):
            ValueAnimator.AnimatorUpdateListener

    /**
     * Each subclass builds its holder with ofFloat, so animatedValue is a Float and the casts in
     * the listeners hold.
     */
    abstract fun createValuesHolder(): PropertyValuesHolder

    class AlphaProperty(
        private val from: Float,
        private val to: Float,
    ) : ViewAnimationProperty(listOf(from, to)) {

        private val values = floatArrayOf(from, to)

        override fun isChanged(view: View): Boolean {
            // Compares exactly against to only, and from is not checked. Example: alpha is already
            // 1f and to = 1f, so nothing animates unless force is set.
            return view.alpha != to
        }

        override fun createUpdateListener(
            view: View
        ): ValueAnimator.AnimatorUpdateListener =
            ValueAnimator.AnimatorUpdateListener { animator ->
                view.updateAlpha(animator)
            }

        /**
         * A plain ValueAnimator sets no target property from the holder; the update listener reads
         * animatedValue and applies it itself.
         */
        override fun createValuesHolder(): PropertyValuesHolder =
            PropertyValuesHolder.ofFloat(
                "",
                *values
            )

        private fun View.updateAlpha(
            animator: ValueAnimator,
        ) {
            alpha = animator.animatedValue as Float
        }
    }

    class TranslationYProperty(
        private val from: Float,
        private val to: Float,
    ) : ViewAnimationProperty(listOf(from, to)) {

        private val values = floatArrayOf(from, to)

        override fun isChanged(view: View): Boolean {
            return view.translationY != to
        }

        override fun createUpdateListener(
            view: View
        ): ValueAnimator.AnimatorUpdateListener =
            ValueAnimator.AnimatorUpdateListener { animator ->
                view.updateTranslationY(animator)
            }

        override fun createValuesHolder(): PropertyValuesHolder =
            PropertyValuesHolder.ofFloat(
                "",
                *values
            )

        private fun View.updateTranslationY(
            animator: ValueAnimator,
        ) {
            translationY = animator.animatedValue as Float
        }
    }

    class ScaleXProperty(
        private val from: Float,
        private val to: Float,
    ) : ViewAnimationProperty(listOf(from, to)) {

        private val values = floatArrayOf(from, to)

        override fun isChanged(view: View): Boolean {
            return view.scaleX != to
        }

        override fun createUpdateListener(
            view: View
        ): ValueAnimator.AnimatorUpdateListener =
            ValueAnimator.AnimatorUpdateListener { animator ->
                view.updateScaleX(animator)
            }

        override fun createValuesHolder(): PropertyValuesHolder =
            PropertyValuesHolder.ofFloat(
                "",
                *values
            )

        private fun View.updateScaleX(
            animator: ValueAnimator,
        ) {
            scaleX = animator.animatedValue as Float
        }
    }

    class ScaleYProperty(
        private val from: Float,
        private val to: Float,
    ) : ViewAnimationProperty(listOf(from, to)) {

        private val values = floatArrayOf(from, to)

        override fun isChanged(view: View): Boolean {
            return view.scaleY != to
        }

        override fun createUpdateListener(
            view: View
        ): ValueAnimator.AnimatorUpdateListener =
            ValueAnimator.AnimatorUpdateListener { animator ->
                view.updateScaleY(animator)
            }

        override fun createValuesHolder(): PropertyValuesHolder =
            PropertyValuesHolder.ofFloat(
                "",
                *values
            )

        private fun View.updateScaleY(
            animator: ValueAnimator,
        ) {
            scaleY = animator.animatedValue as Float
        }
    }

    class GradientShimmerProperty(
        private val baseGradient: LinearGradient,
        private val width: Float,
        @ColorInt private val color: Int,
        private val spread: Float,
    ) : ViewAnimationProperty(listOf(-width, width * 2)) {

        /**
         * Sweeps the band centre from one width left of the origin to two widths right. Example:
         * width 100 gives translation -100 to 200, and with spread 0.5 the band spans -150..-50 at
         * the start and 150..250 at the end.
         */
        private val values = floatArrayOf(-width, width * 2)

        override fun isChanged(view: View): Boolean {
            // Always true, so the shimmer runs on every call whatever force is.
            return true
        }

        override fun createUpdateListener(
            view: View
        ): ValueAnimator.AnimatorUpdateListener =
            ValueAnimator.AnimatorUpdateListener { animator ->
                view.updateGradient(animator)
            }

        override fun createValuesHolder(): PropertyValuesHolder =
            PropertyValuesHolder.ofFloat(
                "",
                *values
            )

        private fun View.updateGradient(
            animator: ValueAnimator,
        ) {
            val translation = animator.animatedValue as Float

            // The band is 2 * width * spread wide and centred on translation, with color at its
            // middle stop; CLAMP keeps the edge colors beyond the band.
            val shimmerGradient =
                LinearGradient(
                    translation - width * spread, 0F,
                    translation + width * spread, 0F,
                    intArrayOf(0x00000000, color, 0x00000000),
                    floatArrayOf(0f, .5f, 1f),
                    Shader.TileMode.CLAMP,
                )

            // Only a TextView gets the shader; for other views each frame builds the gradient and
            // changes nothing.
            if (this is TextView) {
                // ADD sums the base gradient and the band, so the text brightens where the band
                // passes; a new shader is set on each frame.
                paint.shader = ComposeShader(
                    baseGradient,
                    shimmerGradient,
                    PorterDuff.Mode.ADD
                )
                // Redraws so the new shader shows on this frame.
                invalidate()
            }
        }
    }
}
