package view.animation

import android.view.View
import android.view.ViewPropertyAnimator
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Runs the view's property animation set up by [block] and resumes when it ends; cancelling the
 * coroutine cancels the animation.
 */
internal suspend fun View.animateAndAwait(block: ViewPropertyAnimator.() -> Unit) {
    suspendCancellableCoroutine<Unit> { continuation ->
        val animator = animate()
        animator.block()
        animator.withEndAction { if (continuation.isActive) continuation.resume(Unit) }
        continuation.invokeOnCancellation { animator.cancel() }
        animator.start()
    }
}
