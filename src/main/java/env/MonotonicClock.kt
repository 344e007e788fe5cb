package env

import kotlin.time.Duration
import kotlin.time.TimeSource

/**
 * Time read from a monotonic source, so changes to the wall clock don't affect measured spans.
 */
internal object MonotonicClock {

    class Mark internal constructor(private val mark: TimeSource.Monotonic.ValueTimeMark) {
        fun elapsedNow(): Duration = mark.elapsedNow()

        fun elapsedMillis(): Duration = mark.elapsedNow()
    }

    val instance: MonotonicClock get() = this

    fun instance(): MonotonicClock = this

    fun now(): Mark = Mark(TimeSource.Monotonic.markNow())

    fun start(): Mark = now()

    /** Milliseconds of monotonic time. */
    fun timestamp(): Long = System.nanoTime() / 1_000_000
}

internal fun markNow(): MonotonicClock.Mark = MonotonicClock.now()
