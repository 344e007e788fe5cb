/*
 * Binds the connectivity and serialization interfaces to concrete implementations for Dagger. Any
 * request for NetworkConnection or NetworkConnectionObserver resolves to the same session-scoped
 * ConnectivityMonitor, which is built from the injected Context. Serializer resolves to a
 * JsonSerializer.
 */
package app.network.di

import android.content.Context

import app.connectivity.ConnectivityMonitor
import network.json.JsonSerializer

import com.yandex.pay.inapps.core.network.connectivity.NetworkConnection
import com.yandex.pay.inapps.core.network.connectivity.NetworkConnectionObserver
import com.yandex.pay.inapps.core.network.serializer.Serializer

import com.yandex.pay.inapps.core.di.scopes.SessionScope
import dagger.Module
import dagger.Provides

@Module
internal class NetworkModule {
    /**
     * Both interfaces resolve through provideNetworkConnectionImpl, one ConnectivityMonitor per
     * session, so the callback registered through the observer feeds the state that is read.
     */
    @Provides
    fun provideNetworkConnectionObserver(impl: ConnectivityMonitor): NetworkConnectionObserver = impl

    @Provides
    fun provideNetworkConnection(impl: ConnectivityMonitor): NetworkConnection = impl

    @Provides
    @SessionScope
    fun provideNetworkConnectionImpl(context: Context): ConnectivityMonitor {
        return ConnectivityMonitor(context)
    }

    @Provides
    fun provideSerializer(kotlinSerializer: JsonSerializer): Serializer = kotlinSerializer

    /**
     * Unscoped, so every injection of Serializer or JsonSerializer constructs a new
     * JsonSerializer.
     */
    @Provides
    fun provideJsonSerializer(): JsonSerializer = JsonSerializer()
}
