/*
 * Exposes the Serializer interface by passing the JsonSerializer from inputProvider to
 * NetworkModule.provideSerializer. Together with NetworkConfigFactory, NetworkConnectionFactory
 * and NetworkConnectionObserverFactory, it is one of the four factories here that use
 * NetworkModule rather than PaymentApiModule.
 */
package app.network.di;

import com.yandex.pay.inapps.core.network.serializer.Serializer;

import dagger.internal.Factory;

import javax.inject.Provider;

import network.json.JsonSerializer;

import dagger.internal.Preconditions;

public final class SerializerFactory implements Factory<Serializer> {
    private final NetworkModule module;

    private final Provider<JsonSerializer> inputProvider;

    public SerializerFactory(NetworkModule module, Provider<JsonSerializer> inputProvider) {
        this.module = module;
        this.inputProvider = inputProvider;
    }

    /**
     * The JsonSerializer is requested on each call, and nothing is cached here.
     */
    @Override
    public Serializer get() {
        return provideSerializer(module, inputProvider.get());
    }

    public static SerializerFactory create(NetworkModule module,
            Provider<JsonSerializer> inputProvider) {
        return new SerializerFactory(module, inputProvider);
    }

    public static Serializer provideSerializer(NetworkModule module,
            JsonSerializer inputProvider) {
        // checkNotNullFromProvides throws NullPointerException when the module returns null.
        return Preconditions.checkNotNullFromProvides(module.provideSerializer(inputProvider));
    }
}
