/*
 * Describes how an event query repeats: a period plus an optional tick limit and an optional
 * timeout, where -1 marks a limit as unset. createN and createTimed each set one limit and
 * validate it, while create and the with methods accept any values. isInfinite treats a profile as
 * unbounded when neither limit is positive.
 */
package com.privonor.android.mobile;

import androidx.annotation.NonNull;

public final class EventQueryProfile {

    private final EventQueryPeriod period;
    private final long maxTickCount;
    private final long timeoutMillis;

    public static Either<Error, EventQueryProfile> create(
        EventQueryPeriod period, long maxTickCount, long timeoutMillis) {
        // Does no validation, so this always returns a Right, even for zero or negative limits.
        return Either.right(new EventQueryProfile(period, maxTickCount, timeoutMillis));
    }

    @NonNull
    public static EventQueryProfile createInfinite(EventQueryPeriod period) {
        // Both limits are -1, so isInfinite returns true.
        return new EventQueryProfile(period, -1, -1);
    }

    public static Either<Error, EventQueryProfile> createN(EventQueryPeriod period, long maxTickCount) {
        return Either.ofBoolean(
            maxTickCount > 0,
            () -> Error.of("Maximum period count must be greater than 0"),
            () -> new EventQueryProfile(period, maxTickCount, -1));
    }

    public static Either<Error, EventQueryProfile> createTimed(EventQueryPeriod period, long timeoutMillis) {
        return Either.ofBoolean(
            timeoutMillis > 0,
            () -> Error.of("Timeout must be greater than 0"),
            () -> new EventQueryProfile(period, -1, timeoutMillis));
    }

    @NonNull
    public static EventQueryProfile once() {
        return OnceProfileHolder.INSTANCE;
    }

    public long getMaxTickCount() {
        return maxTickCount;
    }

    public EventQueryPeriod getPeriod() {
        return period;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public boolean isInfinite() {
        // createInfinite gives true, while createN(p, 3) and once() give false;
        // withMaxTickCount(0) on an infinite profile keeps it infinite.
        return maxTickCount <= 0 && timeoutMillis <= 0;
    }

    public EventQueryProfile withMaxTickCount(long maxTickCount) {
        // An unvalidated copy that keeps the period and the other limit.
        return new EventQueryProfile(period, maxTickCount, timeoutMillis);
    }

    public EventQueryProfile withTimeoutMillis(long timeoutMillis) {
        return new EventQueryProfile(period, maxTickCount, timeoutMillis);
    }

    private EventQueryProfile(EventQueryPeriod period, long maxTickCount, long timeoutMillis) {
        this.period = period;
        this.maxTickCount = maxTickCount;
        this.timeoutMillis = timeoutMillis;
    }

    private static final class OnceProfileHolder {

        /**
         * One tick on a 1 ms period, with no timeout.
         */
        public static final EventQueryProfile INSTANCE =
            new EventQueryProfile(EventQueryPeriod.one(), 1, -1);

    }

}
