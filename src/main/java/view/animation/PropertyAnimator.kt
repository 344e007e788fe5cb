package view.animation

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import splitview.ui.doOnEndOrCancel

/**
 * Use when properties animation has complex lifecycle (e.g. animation may be cancelled)
 *
 * @param property property to animate
 * @param startDelay delay before the animation start
 * @param duration animation duration
 * @param force forces animation to start, even if view property
 * value is same as target animation value
 * @param interpolator animation interpolator
 * @param onFinish will be called on animation end or
 * cancel, or at once when nothing is animated, to help animator owner track animation state
 */
internal fun View.animateProperty(
    property: ViewAnimationProperty,
    startDelay: Long = 0,
    duration: Long = 400L,
    force: Boolean = false,
    interpolator: TimeInterpolator = LinearInterpolator(),
    onFinish: () -> Unit = {},
) {
    // Skipped when the view already holds the target value, unless force is set; in that case
    // onFinish is called at once.
    if (force || property.isChanged(this)) {

        // A fresh animator on every call, so separate calls keep separate state.
        val animator = ValueAnimator()

        animator.interpolator = interpolator

        animator.setValues(
            property.createValuesHolder()
        )

        animator.startDelay = startDelay
        animator.duration = duration

        // On every frame, the interpolated value from the holder is written onto the view.
        animator.addUpdateListener(
            property.createUpdateListener(this)
        )

        // onFinish runs once when the animation ends or is cancelled (a cancel is followed by an
        // end), so owners learn of both outcomes.
        animator.doOnEndOrCancel(onFinish)

        animator.start()
    } else {
        onFinish()
    }
}

/**
 * Useful for simple app lifecycle (e.g. single animation that must be completed)
 *
 * @param property property to animate
 * @param startDelay delay before the animation start
 * @param duration animation duration
 * @param force forces animation to start, even if view property
 * value is same as target animation value
 * @param interpolator animation interpolator
 */
internal suspend fun View.animatePropertyAwait(
    property: ViewAnimationProperty,
    startDelay: Long = 0,
    duration: Long = 400L,
    force: Boolean = false,
    interpolator: TimeInterpolator = LinearInterpolator(),
) {
    // Resumes once onFinish fires. Cancelling the coroutine does not stop the animator.
    suspendCancellableCoroutine<Unit> { continuation ->
        animateProperty(
            property = property,
            startDelay = startDelay,
            duration = duration,
            force = force,
            interpolator = interpolator,
            onFinish = {
                continuation.resume(Unit)
            },
        )
    }
}
