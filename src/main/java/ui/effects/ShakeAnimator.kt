/*
 * Shakes a view out to a given x and back to a fixed rest x in a repeating coroutine loop.
 * startShaking launches the loop in the caller's coroutine context, shakeOnce runs one cycle, and
 * stopShaking cancels the loop. The shared running flag marks a cycle in progress and, when set
 * from outside, makes the loop skip a turn.
 */
package ui.effects

import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import view.animation.animateAndAwait
import kotlin.coroutines.coroutineContext

/**
 * Coroutine-based shake animator for horizontal shake effect.
 * Used for slider "idling" animation in slide-to-confirm patterns.
 */
class ShakeAnimator(
    private val shakeDistance: Float,
    private val onShake: () -> Unit,
    private val restX: Float
) {
    /**
     * While this is true the loop skips its shake, so outside code can pause shaking without
     * cancelling the job.
     */
    var running = false
    private var job: Job? = null

    private fun cancelJob() { job?.cancel(); job = null }

    suspend fun shakeOnce(view: View, distance: Float) {
        running = true
        onShake()

        view.animateAndAwait {
            setUpdateListener(null)
            x(distance)
            setDuration(300L)
            setInterpolator(DecelerateInterpolator())
        }
        view.animateAndAwait {
            setUpdateListener(null)
            x(restX)
            setDuration(300L)
            setInterpolator(AccelerateInterpolator())
        }

        // The trailing pause keeps running true for another second, so one cycle holds the flag
        // for about 1600 ms.
        delay(1000L)
        running = false
    }

    suspend fun startShaking(view: View) {
        cancelJob()
        job = CoroutineScope(coroutineContext).launch {
            if (!isActive) return@launch
            delay(1000L)
            while (true) {
                if (!running) shakeOnce(view, shakeDistance)
                if (!isActive) return@launch
                delay(1000L)
            }
        }
    }

    fun stopShaking() {
        cancelJob()
        // Cancelling mid-cycle can leave the flag true, which would block every shake in a later
        // loop, so it is cleared here.
        running = false
    }
}
