package com.unity3d.player.network;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Keeps the monitor's cached type in step with the default network: carrier data 1, any other
 * transport 2, and 0 once the network is lost.
 */
final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {

    private final NetworkStateMonitor monitor;

    NetworkStateCallback(NetworkStateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {

        NetworkStateMonitor.setNetworkType(monitor, capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? 1 : 2);

    }

    @Override
    public void onLost(Network network) {

        NetworkStateMonitor.setNetworkType(monitor, 0);

    }

}
