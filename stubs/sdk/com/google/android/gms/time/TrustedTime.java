package com.google.android.gms.time;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play services' trusted time entry point (not served by any registry): hands out a
 * client anchored at the current wall-clock time.
 */
public final class TrustedTime {
    private TrustedTime() {}

    public static Task<TrustedTimeClient> createClient(Context context) {
        if (context == null) {
            return Tasks.forException(new IllegalArgumentException("A context is required"));
        }
        return Tasks.forResult(new TrustedTimeClient(System.currentTimeMillis(), android.os.SystemClock.elapsedRealtime()));
    }
}
