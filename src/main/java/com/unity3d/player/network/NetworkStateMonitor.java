/*
 * Caches an integer network type: the constructor seeds it and registers a callback holding this
 * monitor, setNetworkType overwrites the value, a() unregisters the callback, and b() returns the
 * cache.
 */
package com.unity3d.player.network;

import android.content.Context;
import android.net.ConnectivityManager;

import com.unity3d.player.G;

public final class NetworkStateMonitor extends G {

    private int networkType = 0;
    private final ConnectivityManager.NetworkCallback networkCallback = new NetworkStateCallback(this);

    public NetworkStateMonitor(Context context) {
        super(context);

        // When a is null nothing is registered and networkType stays 0.
        if (a == null) {
            return;
        }

        // super.b() reaches the inherited lookup; the override would return this still-zero field.
        networkType = super.b();
        a.registerDefaultNetworkCallback(networkCallback);

    }

    static void setNetworkType(NetworkStateMonitor monitor, int networkType) {

        monitor.networkType = networkType;

    }

    @Override
    public final void a() {

        if (a == null) {
            return;
        }

        a.unregisterNetworkCallback(networkCallback);

    }

    @Override
    public final int b() {

        return networkType;

    }

}
