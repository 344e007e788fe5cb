/*
 * Base for connection states in which the four state queries here answer false, so each subclass
 * overrides only the one that describes it. Disconnected is a single shared instance whose
 * isDisconnected answers true and whose toString gives its class name.
 */
package com.privonor.android.mobile;

/** Connection states of the store-billing integrations. */
abstract class BillingConnectionStateGooglePlay extends IBillingConnectionState {
    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    @Override
    public boolean isDisconnected() {
        return false;
    }

    static final class Disconnected extends BillingConnectionStateGooglePlay {
        private static final Disconnected INSTANCE = new Disconnected();

        private Disconnected() {}

        static Disconnected getInstance() {
            return INSTANCE;
        }

        @Override
        public boolean isDisconnected() {
            return true;
        }

        @Override
        public String toString() {
            return Disconnected.class.getSimpleName();
        }
    }
}
