/*
 * A duration in milliseconds between event queries, compared by value. create rejects zero and
 * negative values with a Left, while the package-private constructor and one() skip that check.
 */
package com.privonor.android.mobile;

import androidx.annotation.NonNull;

public final class EventQueryPeriod {

    private final long periodMillis;

    EventQueryPeriod(long periodMillis) {
        this.periodMillis = periodMillis;
    }

    public static Either<Error, EventQueryPeriod> create(long periodMillis) {
        // 0 or -5 give a Left; 250 gives a period of 250 ms.
        return Either.ofBoolean(
            periodMillis > 0,
            () -> Error.of("Period must be greater than 0"),
            () -> new EventQueryPeriod(periodMillis));
    }

    @NonNull
    public static EventQueryPeriod one() {
        // A shared 1 ms period, built on first use through the holder class.
        return OnePeriodHolder.INSTANCE;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EventQueryPeriod)) {
            return false;
        }
        EventQueryPeriod other = (EventQueryPeriod) o;
        return periodMillis == other.periodMillis;
    }

    public long getPeriodMillis() {
        return periodMillis;
    }

    public boolean greater(EventQueryPeriod period) {
        // Strictly greater, so equal periods return false.
        return periodMillis > period.periodMillis;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(periodMillis);
    }

    private static final class OnePeriodHolder {

        public static final EventQueryPeriod INSTANCE = new EventQueryPeriod(1);

    }

}
