/*
 * Suspends until a view's ViewPropertyAnimator finishes, and fades views in or out, setting their
 * visibility at the start or end.
 */
package view.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewPropertyAnimator
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun View.awaitAnimation(configBlock: ViewPropertyAnimator.() -> Unit) {
    return suspendCancellableCoroutine { continuation ->

        val animator = animate()

        configBlock(animator)

        // The end action runs only on a normal end, not on cancel; isActive avoids resuming a
        // continuation that was already cancelled.
        val withEndAction = animator.withEndAction {
            if (continuation.isActive) continuation.resume(Unit)
        }

        // Cancelling the coroutine also cancels the view animation.
        continuation.invokeOnCancellation { withEndAction.cancel() }

        withEndAction.start()
    }
}

internal fun View.animateAlpha(
    isVisible: Boolean,
    animationDurationMs: Long,
    resultVisibilityWhenHidden: Int,
) {
    animate()
        .alpha(if (isVisible) 1f else 0f)
        .setDuration(animationDurationMs)
        .setListener(object : AnimatorListenerAdapter() {
            // A fade-in first resets alpha to 0 and makes the view visible, so a GONE view fades
            // up from zero.
            override fun onAnimationStart(animation: Animator) {
                if (isVisible) {
                    this@animateAlpha.alpha = 0f
                    this@animateAlpha.visibility = View.VISIBLE
                }
                super.onAnimationStart(animation)
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Runs in both directions; fadeIn passes VISIBLE, so a faded-in view stays shown.
                this@animateAlpha.visibility = resultVisibilityWhenHidden
            }
        })
}

internal fun View.fadeOut(
    animationDurationMs: Long = DEFAULT_ANIMATION_DURATION,
    resultVisibilityWhenHidden: Int = View.GONE,
) {
    animateAlpha(false, animationDurationMs, resultVisibilityWhenHidden)
}

internal fun View.fadeIn(
    animationDurationMs: Long = DEFAULT_ANIMATION_DURATION,
) {
    animateAlpha(true, animationDurationMs, View.VISIBLE)
}

private const val DEFAULT_ANIMATION_DURATION = 200L
