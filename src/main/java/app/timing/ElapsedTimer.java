/*
 * Measures wall-clock time from a start instant given in epoch milliseconds and returns it as a
 * Kotlin Duration packed into a long.
 */
package app.timing;

import kotlin.time.DurationUnit;

public final class ElapsedTimer {
    private final long startTimeMillis;

    public ElapsedTimer(long j) {
        this.startTimeMillis = j;
    }

    // Time passed since the start time.
    public final long elapsed() {
        // A start time later than now gives a negative duration.
        return kotlin.time.DurationKt.toDuration(System.currentTimeMillis() - this.startTimeMillis, DurationUnit.MILLISECONDS);
    }

    public final long getStartTime() {
        return this.startTimeMillis;
    }
}
