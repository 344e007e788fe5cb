package com.privonor.android.mobile;

/**
 * Lets the game cancel a billing flow it has launched: a flow not yet started is answered with
 * USER_CANCELED at once, and one under way stops its pending order and status queries.
 */
public final class BillingFlowCanceller {
    private boolean cancelled;
    private Runnable callback;

    public void cancel() {
        final Runnable toRun;
        synchronized (this) {
            if (cancelled) {
                return;
            }
            cancelled = true;
            toRun = callback;
        }
        if (toRun != null) {
            toRun.run();
        }
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    /** The callback runs once on cancellation, or at once if the flow was already cancelled. */
    void setCallback(Runnable callback) {
        final boolean runNow;
        synchronized (this) {
            this.callback = callback;
            runNow = cancelled;
        }
        if (runNow) {
            callback.run();
        }
    }
}
