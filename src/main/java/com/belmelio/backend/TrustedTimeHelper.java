/*
 * Lazily obtains a Play Services trusted-time client and reads Unix epoch milliseconds from it,
 * returning NO_SIGNAL until a client exists. Both public methods go through createClientIfDue,
 * which keeps at most one asynchronous creation pending; its completion listener either stores the
 * client or hands off to onFailed, which delays the next attempt. The flags are guarded by the
 * class lock, while client is volatile so readers skip the lock.
 */
package com.belmelio.backend;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.time.TrustedTime;
import com.google.android.gms.time.TrustedTimeClient;
import com.unity3d.player.UnityPlayer;

/**
 * Создаёт Google Play TrustedTimeClient. Пока клиент ещё не получен,
 * computeUnixEpochMillis() возвращает NO_SIGNAL без обращения к нему.
 */
public final class TrustedTimeHelper {

    private static final String TAG = "TrustedTimeHelper";

    /**
     * Callers must compare against this sentinel before treating a result as a time.
     */
    public static final long NO_SIGNAL = Long.MIN_VALUE;

    /**
     * Example: a failure at elapsedRealtime 5,000 blocks new attempts until 65,000.
     */
    private static final long RETRY_DELAY_MS = 60_000L;

    private static volatile TrustedTimeClient client;
    private static boolean creating;
    private static boolean failureLogged;
    /**
     * Starts at zero, so the first attempt is never delayed.
     */
    private static long nextAttemptAt;

    /** Асинхронно создаёт клиент. Безопасно вызывать несколько раз. */
    public static void init() {
        createClientIfDue();
    }

    /**
     * Текущее время из Play Services в мс от Unix-эпохи
     * либо NO_SIGNAL, если клиент ещё не создан или сигнал недоступен.
     */
    public static long computeUnixEpochMillis() {
        // Reading the volatile field once keeps the null check and the call on one instance.
        TrustedTimeClient current = client;
        if (current == null) {
            createClientIfDue();
            return NO_SIGNAL;
        }
        try {
            Long epoch = current.computeCurrentUnixEpochMillis();
            return epoch != null ? epoch.longValue() : NO_SIGNAL;
        } catch (RuntimeException ignored) {
            // Сигнал времени недоступен.
        }
        return NO_SIGNAL;
    }

    private static synchronized void createClientIfDue() {
        if (client != null || creating) {
            return;
        }
        if (SystemClock.elapsedRealtime() < nextAttemptAt) {
            return;
        }
        // With no activity the method returns without setting creating or a retry delay, so the
        // next call tries again.
        Context activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return;
        }
        creating = true;
        try {
            TrustedTime.createClient(activity.getApplicationContext())
                    .addOnCompleteListener(TrustedTimeHelper::onCreated);
        } catch (RuntimeException e) {
            // A synchronous throw still clears creating and schedules the retry.
            onFailed(e);
        }
    }

    private static synchronized void onCreated(Task<TrustedTimeClient> task) {
        if (task.isSuccessful() && task.getResult() != null) {
            creating = false;
            client = task.getResult();
        } else {
            onFailed(task.getException());
        }
    }

    private static synchronized void onFailed(Exception e) {
        creating = false;
        nextAttemptAt = SystemClock.elapsedRealtime() + RETRY_DELAY_MS;
        // Only the first failure is logged; later ones just reschedule.
        if (!failureLogged) {
            failureLogged = true;
            Log.w(TAG, "TrustedTime client is unavailable, falling back to device clock", e);
        }
    }
}
