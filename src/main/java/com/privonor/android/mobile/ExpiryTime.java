/*
 * An immutable point in time stored as epoch milliseconds, used to test expiry against the clock
 * or a given instant. The relative factories read the clock once, at creation. Second-based values
 * are multiplied by 1000 on the way in and divided by 1000 on the way out.
 */
package com.privonor.android.mobile;

import androidx.annotation.NonNull;

import java.util.Date;

public final class ExpiryTime {

    private final long epochMillis;

    private ExpiryTime(long epochMillis) {
        this.epochMillis = epochMillis;
    }

    @NonNull
    public static ExpiryTime now() {
        return ofEpochMillis(System.currentTimeMillis());
    }

    public static ExpiryTime ofDate(Date date) {
        return ofEpochMillis(date.getTime());
    }

    @NonNull
    public static ExpiryTime ofEpochMillis(long epochMillis) {
        return new ExpiryTime(epochMillis);
    }

    @NonNull
    public static ExpiryTime ofEpochSecs(long epochSecs) {
        // 90 s becomes 90000 ms.
        return ofEpochMillis(epochSecs * 1000);
    }

    @NonNull
    public static ExpiryTime ofRelativeMillis(long relativeMillis) {
        // Offset from a single clock reading, so ofRelativeSecs(30) expires 30000 ms after
        // creation.
        return ofEpochMillis(now().toEpochMillis() + relativeMillis);
    }

    @NonNull
    public static ExpiryTime ofRelativeSecs(long relativeSecs) {
        return ofRelativeMillis(relativeSecs * 1000);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ExpiryTime)) {
            return false;
        }
        ExpiryTime other = (ExpiryTime) o;
        return epochMillis == other.epochMillis;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(epochMillis);
    }

    public boolean isExpired() {
        return isExpiredAtMillis(now().toEpochMillis());
    }

    public boolean isExpiredAt(Date date) {
        return isExpiredAtMillis(date.getTime());
    }

    public boolean isExpiredAtMillis(long millis) {
        // Inclusive: an expiry equal to the given instant already counts as expired.
        return epochMillis <= millis;
    }

    public boolean isExpiredAtSecs(long secs) {
        return isExpiredAtMillis(secs * 1000);
    }

    @NonNull
    public Date toDate() {
        return new Date(toEpochMillis());
    }

    public long toEpochMillis() {
        return epochMillis;
    }

    public long toEpochSecs() {
        // Integer division truncates, so 1999 ms gives 1 s.
        return epochMillis / 1000;
    }

    long toRemainingSecsFrom(long epochSecs) {
        // Never negative: an expiry at 100 s gives 60 from 40 s and 0 from 130 s.
        return Math.max(0, toEpochSecs() - epochSecs);
    }

}
