/*
 * Holds a value together with a Duration, with data-class equality and copy.
 */
package app.timing

import kotlin.time.Duration

data class TimedValue<T>(
    val value: T,
    val duration: Duration,
)
