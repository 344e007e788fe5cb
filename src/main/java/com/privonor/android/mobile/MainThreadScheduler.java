/*
 * Posts tasks to the Android main thread through one shared handler on the main looper, used for
 * login steps and for delivering their results.
 */
package com.privonor.android.mobile;

import android.os.Handler;
import android.os.Looper;

import androidx.core.os.HandlerCompat;

final class MainThreadScheduler {
    private final Handler handler = HandlerCompat.createAsync(Looper.getMainLooper());

    private MainThreadScheduler() {
    }

    public static void schedule(Runnable runnable) {
        InstanceHolder.instance.handler.post(runnable);
    }

    public static void scheduleDelayed(Runnable runnable, long delayMs) {
        InstanceHolder.instance.handler.postDelayed(runnable, delayMs);
    }

    /**
     * Holder idiom: the scheduler and its handler are created on the first schedule call, and
     * class initialization makes that creation happen once.
     */
    static final class InstanceHolder {
        public static final MainThreadScheduler instance = new MainThreadScheduler();
    }
}
