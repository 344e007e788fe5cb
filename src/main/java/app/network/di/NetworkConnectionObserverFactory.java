/*
 * Produces a NetworkConnectionObserver from a ConnectivityMonitor, the same input type
 * NetworkConnectionFactory uses, through NetworkModule.provideNetworkConnectionObserver. get()
 * resolves the monitor from connectivityProvider on each call and delegates to the static
 * provideNetworkConnectionObserver, which callers may also use without building a factory.
 */
package app.network.di;

import app.connectivity.ConnectivityMonitor;

import com.yandex.pay.inapps.core.network.connectivity.NetworkConnectionObserver;

import dagger.internal.Factory;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class NetworkConnectionObserverFactory implements Factory<NetworkConnectionObserver> {
    private final NetworkModule module;

    private final Provider<ConnectivityMonitor> connectivityProvider;

    public NetworkConnectionObserverFactory(NetworkModule module,
            Provider<ConnectivityMonitor> connectivityProvider) {
        this.module = module;
        this.connectivityProvider = connectivityProvider;
    }

    /**
     * No observer is cached here, so every call reaches the module with a monitor freshly obtained
     * from the provider.
     */
    @Override
    public NetworkConnectionObserver get() {
        return provideNetworkConnectionObserver(module, connectivityProvider.get());
    }

    public static NetworkConnectionObserver provideNetworkConnectionObserver(NetworkModule module,
            ConnectivityMonitor connectivity) {
        // If the module returns null, checkNotNullFromProvides throws NullPointerException, so
        // callers never receive a null observer.
        return Preconditions.checkNotNullFromProvides(module.provideNetworkConnectionObserver( connectivity));
    }

    public static NetworkConnectionObserverFactory create(NetworkModule module,
            Provider<ConnectivityMonitor> connectivityProvider) {
        return new NetworkConnectionObserverFactory(module, connectivityProvider);
    }
}
