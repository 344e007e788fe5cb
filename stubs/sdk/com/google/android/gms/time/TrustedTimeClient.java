package com.google.android.gms.time;

import android.os.SystemClock;

/**
 * Stand-in for Play services' trusted time client (not served by any registry). It keeps the
 * wall-clock time taken when the client was created as its reference and advances it by the
 * monotonic elapsed-realtime clock, so later changes to the device clock do not move it.
 */
public final class TrustedTimeClient {
    private final long referenceEpochMillis;
    private final long referenceElapsedMillis;

    TrustedTimeClient(long referenceEpochMillis, long referenceElapsedMillis) {
        this.referenceEpochMillis = referenceEpochMillis;
        this.referenceElapsedMillis = referenceElapsedMillis;
    }

    /**
     * Milliseconds since the Unix epoch, or null when no reference is held.
     */
    public Long computeCurrentUnixEpochMillis() {
        if (referenceEpochMillis <= 0L) {
            return null;
        }
        return referenceEpochMillis + (SystemClock.elapsedRealtime() - referenceElapsedMillis);
    }
}
