/*
 * Answers the connection-state queries by checking which BillingConnectionStatePrivonor subtype
 * the object is, so a concrete state supplies only toString and asConnecting. isConnecting alone
 * defers to asConnecting, so a state counts as connecting exactly when asConnecting returns a
 * present value.
 */
package com.privonor.android.mobile;

import java.util.Optional;

abstract class IBillingConnectionStatePrivonor extends IBillingConnectionState {

    @Override
    public abstract String toString();

    public boolean isAuthenticated() {
        return this instanceof BillingConnectionStatePrivonor.IAuthenticated;
    }

    @Override
    public boolean isClosed() {
        return this instanceof BillingConnectionStatePrivonor.Closed;
    }

    @Override
    public boolean isConnected() {
        return this instanceof BillingConnectionStatePrivonor.IConnected;
    }

    @Override
    public boolean isConnecting() {
        return asConnecting().isPresent();
    }

    @Override
    public boolean isDisconnected() {
        return this instanceof BillingConnectionStatePrivonor.Disconnected;
    }

    public abstract Optional<BillingConnectionStatePrivonor.Connecting> asConnecting();

}
