/*
 * Turns a ConnectivityMonitor, the type NetworkConfigFactory returns, into a NetworkConnection via
 * NetworkModule.provideNetworkConnection. get() pulls the monitor from networkConfigProvider on
 * each call and hands it to the static provideNetworkConnection, the single path both entry points
 * share.
 */
package app.network.di;

import app.connectivity.ConnectivityMonitor;

import com.yandex.pay.inapps.core.network.connectivity.NetworkConnection;

import dagger.internal.Factory;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class NetworkConnectionFactory implements Factory<NetworkConnection> {
    private final NetworkModule module;

    /**
     * Supplies the ConnectivityMonitor that is passed to the module.
     */
    private final Provider<ConnectivityMonitor> networkConfigProvider;

    public NetworkConnectionFactory(NetworkModule module,
            Provider<ConnectivityMonitor> networkConfigProvider) {
        this.module = module;
        this.networkConfigProvider = networkConfigProvider;
    }

    /**
     * Each call asks networkConfigProvider for a monitor and then runs the module method again.
     * This class stores no connection between calls.
     */
    @Override
    public NetworkConnection get() {
        return provideNetworkConnection(module, networkConfigProvider.get());
    }

    public static NetworkConnectionFactory create(NetworkModule module,
            Provider<ConnectivityMonitor> networkConfigProvider) {
        return new NetworkConnectionFactory(module, networkConfigProvider);
    }

    public static NetworkConnection provideNetworkConnection(NetworkModule module,
            ConnectivityMonitor connectivityMonitor) {
        // checkNotNullFromProvides throws NullPointerException when the module yields null.
        return Preconditions.checkNotNullFromProvides(module.provideNetworkConnection(connectivityMonitor));
    }
}
