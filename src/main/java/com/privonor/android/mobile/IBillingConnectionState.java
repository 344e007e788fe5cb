package com.privonor.android.mobile;

/** Where a billing client is in its life: disconnected, connecting, connected or closed. */
abstract class IBillingConnectionState {
    public abstract boolean isClosed();

    public abstract boolean isConnected();

    public abstract boolean isConnecting();

    public abstract boolean isDisconnected();

    /** Runs the action unless the client has been closed. */
    public void ifNotClosed(Runnable action) {
        if (!isClosed()) {
            action.run();
        }
    }
}
