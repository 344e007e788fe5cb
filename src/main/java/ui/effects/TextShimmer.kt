/*
 * Repeatedly sweeps a highlight built from a base gradient across a TextView's text in a coroutine
 * loop. startShimmer cancels any earlier loop and then launches a new one in the caller's
 * coroutine context. runShimmer performs a single sweep, and stopShimmer cancels the loop.
 */
package ui.effects

import android.graphics.LinearGradient
import android.widget.TextView
import app.resourceids.StringIds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import view.animation.ViewAnimationProperty
import view.animation.animatePropertyAwait
import kotlin.coroutines.coroutineContext

/**
 * Coroutine-based text shimmer animator.
 * Sweeps a gradient highlight across text.
 */
class TextShimmer(private val gradient: LinearGradient) {

    private var job: Job? = null

    private suspend fun runShimmer(view: TextView, duration: Long) {
        // The text is measured on each sweep, so the highlight spans the text as it currently
        // reads.
        val textWidth = view.paint.measureText(view.text.toString())
        view.animatePropertyAwait(
            ViewAnimationProperty.GradientShimmerProperty(
                baseGradient = gradient,
                width = textWidth,
                color = view.resources.getColor(StringIds.cardNumber),
                spread = HIGHLIGHT_WIDTH
            ),
            duration = duration
        )
    }

    suspend fun startShimmer(view: TextView) {
        stopShimmer()

        job = CoroutineScope(coroutineContext).launch {
            // Each pass runs one 2800 ms sweep and then pauses 800 ms. The loop stops once
            // stopShimmer cancels the job.
            while (isActive) {
                runShimmer(view, SHIMMER_DURATION_MS)
                delay(SHIMMER_DELAY_MS)
            }
        }
    }

    fun stopShimmer() {
        job?.cancel()
        job = null
    }

    private companion object {
        const val HIGHLIGHT_WIDTH = 0.2f
        const val SHIMMER_DURATION_MS = 2800L
        const val SHIMMER_DELAY_MS = 800L
    }
}
