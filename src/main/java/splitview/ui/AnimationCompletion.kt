/*
 * Adds one-shot completion callbacks to animators and transitions, so code runs after a run ends
 * whether it finished or was cancelled. Each helper keeps one flag for its listeners, so a cancel
 * followed by an end calls the callback only once.
 */
package splitview.ui

import android.animation.Animator
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter

fun Animator.doOnEndOrCancel(onComplete: () -> Unit): Animator {
    // Shared by both listeners below. Android reports a cancel and then an end, and this flag
    // stops the second call.
    var completed = false
    addListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animator: Animator) {}
        // Cleared on each start so the callback can fire again if the same animator is started
        // again.
        override fun onAnimationStart(animator: Animator) { completed = false }
        override fun onAnimationEnd(animator: Animator) {
            if (!completed) { completed = true; onComplete() }
        }
        override fun onAnimationCancel(animator: Animator) {}
    })

    addListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animator: Animator) {}
        override fun onAnimationStart(animator: Animator) {}
        override fun onAnimationEnd(animator: Animator) {}
        override fun onAnimationCancel(animator: Animator) {
            if (!completed) { completed = true; onComplete() }
        }
    })

    return this
}

fun Transition.doOnTransitionEnd(onComplete: () -> Unit) {
    // Never cleared, so the callback fires at most once for the life of this transition.
    var completed = false
    addListener(object : TransitionListenerAdapter() {
        override fun onTransitionEnd(transition: Transition) {
            if (!completed) { completed = true; onComplete() }
        }
        override fun onTransitionCancel(transition: Transition) {
            if (!completed) { completed = true; onComplete() }
        }
    })
}
