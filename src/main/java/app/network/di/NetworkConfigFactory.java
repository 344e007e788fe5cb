/*
 * Builds a ConnectivityMonitor from an Android Context through
 * NetworkModule.provideNetworkConnectionImpl. ConnectivityMonitor is the input type that
 * NetworkConnectionFactory and NetworkConnectionObserverFactory take. get() fetches the Context on
 * each call and delegates to the static provideNetworkConfig.
 */
package app.network.di;

import android.content.Context;

import app.connectivity.ConnectivityMonitor;

import dagger.internal.Factory;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class NetworkConfigFactory implements Factory<ConnectivityMonitor> {
    private final NetworkModule module;

    private final Provider<Context> contextProvider;

    public NetworkConfigFactory(NetworkModule module,
            Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    /**
     * The Context is resolved anew on every call, and no monitor is kept here between calls.
     */
    @Override
    public ConnectivityMonitor get() {
        return provideNetworkConfig(module, contextProvider.get());
    }

    public static NetworkConfigFactory create(NetworkModule module,
            Provider<Context> contextProvider) {
        return new NetworkConfigFactory(module, contextProvider);
    }

    public static ConnectivityMonitor provideNetworkConfig(NetworkModule module, Context context) {
        // A null from the module triggers NullPointerException in checkNotNullFromProvides instead
        // of a null result.
        return Preconditions.checkNotNullFromProvides(module.provideNetworkConnectionImpl(context));
    }
}
