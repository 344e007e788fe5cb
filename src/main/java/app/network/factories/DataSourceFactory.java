/*
 * Builds a TrustApiClient from a NetworkRouter, a RequestsLogger and a Serializer taken from three
 * providers. newInstance does the construction, so callers that already hold the three objects can
 * skip the providers.
 */
package app.network.factories;

import com.yandex.pay.inapps.core.network.logger.RequestsLogger;
import com.yandex.pay.inapps.core.network.serializer.Serializer;

import dagger.internal.Factory;

import javax.inject.Provider;

import network.NetworkRouter;

public final class DataSourceFactory implements Factory {
    private final Provider dataSourceProvider;

    private final Provider loggerProvider;

    private final Provider serializerProvider;

    /**
     * Position decides the role: the first provider feeds the NetworkRouter even though its field
     * is named dataSourceProvider, the second feeds the logger and the third the serializer.
     */
    public DataSourceFactory(Provider provider, Provider provider2, Provider provider3) {
        this.dataSourceProvider = provider;
        this.loggerProvider = provider2;
        this.serializerProvider = provider3;
    }

    public static DataSourceFactory create(Provider provider, Provider provider2, Provider provider3) {
        return new DataSourceFactory(provider, provider2, provider3);
    }

    public static TrustApiClient newInstance(NetworkRouter networkRouter, RequestsLogger requestsLogger, Serializer serializer) {
        // Creates a new client on every call; nothing here caches it.
        return new TrustApiClient(networkRouter, requestsLogger, serializer);
    }

    @Override
    public TrustApiClient get() {
        return newInstance((NetworkRouter) this.dataSourceProvider.get(), (RequestsLogger) this.loggerProvider.get(), (Serializer) this.serializerProvider.get());
    }
}
