/*
 * Exposes a PayApiService as the Network type through PaymentApiModule.bindYPayNetwork. It is the
 * third Network-returning factory here, next to NetworkFactory and TrustNetworkFactory. get()
 * resolves the service on each call and delegates to the static provideYPayNetwork.
 */
package app.network.di;

import com.yandex.pay.inapps.core.network.common.Network;

import dagger.internal.Factory;

import inapps.network.factories.PayApiService;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class YPayNetworkFactory implements Factory<Network> {
    private final PaymentApiModule module;

    private final Provider<PayApiService> inputProvider;

    public YPayNetworkFactory(PaymentApiModule module, Provider<PayApiService> inputProvider) {
        this.module = module;
        this.inputProvider = inputProvider;
    }

    /**
     * The PayApiService is requested anew on every call, and this class stores no Network.
     */
    @Override
    public Network get() {
        return provideYPayNetwork(module, inputProvider.get());
    }

    public static YPayNetworkFactory create(PaymentApiModule module,
            Provider<PayApiService> inputProvider) {
        return new YPayNetworkFactory(module, inputProvider);
    }

    public static Network provideYPayNetwork(PaymentApiModule module,
            PayApiService inputProvider) {
        // checkNotNullFromProvides throws NullPointerException when the module yields null, so
        // callers never get a null Network.
        return Preconditions.checkNotNullFromProvides(module.bindYPayNetwork(inputProvider));
    }
}
