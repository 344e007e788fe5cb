/*
 * Suspends a coroutine for a time, using the context's interceptor when it is a Delay and a
 * default Delay otherwise. Durations are first turned into whole milliseconds, so every wait goes
 * through delay.
 */
package app.coroutines.internal

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Delay
import kotlinx.coroutines.suspendCancellableCoroutine

public object Delays {
    public suspend fun delay(timeMillis: Long) {
        // Zero or negative times return at once without suspending.
        if (timeMillis <= 0L) return
        return suspendCancellableCoroutine { cont ->
            // Long.MAX_VALUE means waiting forever, so no resumption is scheduled.
            if (timeMillis < Long.MAX_VALUE) {
                val delay: Delay = getDelay(cont.context)
                delay.g(timeMillis, cont)
            }
        }
    }

    public suspend fun delayNanos(duration: Duration) {
        delay(toDelayMillis(duration))
    }

    public fun getDelay(context: CoroutineContext): Delay {
        val interceptor = context[ContinuationInterceptor]
        // No interceptor, or one that is not a Delay, falls back to the default.
        return interceptor as? Delay ?: DefaultDelays.defaultDelay()
    }

    // Rounds positive durations up to whole milliseconds; anything else becomes 0.
    public fun toDelayMillis(duration: Duration): Long {
        return when (duration.isPositive()) {
            // Adding 999,999 ns before truncating rounds up: 1 ns becomes 1 ms, while exactly 2 ms
            // stays 2 ms, since 2.999999 ms truncates to 2. An infinite duration yields
            // Long.MAX_VALUE, which delay treats as waiting forever.
            true -> (duration + 999_999L.toDuration(DurationUnit.NANOSECONDS)).inWholeMilliseconds
            false -> 0L
        }
    }
}
