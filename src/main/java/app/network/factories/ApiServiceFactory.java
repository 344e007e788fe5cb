/*
 * Builds a TrustNetworkFacade from a TrustClient, a Map and a Serializer. On every get, each of
 * the three is read from its own provider, in that order.
 */
package app.network.factories;

import com.yandex.pay.inapps.core.network.serializer.Serializer;

import dagger.internal.Factory;

import java.util.Map;

import javax.inject.Provider;

public final class ApiServiceFactory implements Factory {
    private final Provider moduleProvider;

    private final Provider mapProvider;

    private final Provider serializerProvider;

    /**
     * Arguments map by position: the first provider must yield a TrustClient, the second a Map,
     * the third a Serializer. A mismatch fails as a ClassCastException in get.
     */
    public ApiServiceFactory(Provider provider, Provider provider2, Provider provider3) {
        this.moduleProvider = provider;
        this.mapProvider = provider2;
        this.serializerProvider = provider3;
    }

    public static ApiServiceFactory create(Provider provider, Provider provider2, Provider provider3) {
        return new ApiServiceFactory(provider, provider2, provider3);
    }

    public static TrustNetworkFacade newInstance(TrustClient trustClient, Map map, Serializer serializer) {
        // Uses new directly, so each get returns a fresh facade even when the three providers hand
        // back shared objects.
        return new TrustNetworkFacade(trustClient, map, serializer);
    }

    @Override
    public TrustNetworkFacade get() {
        return newInstance((TrustClient) this.moduleProvider.get(), (Map) this.mapProvider.get(), (Serializer) this.serializerProvider.get());
    }
}
