/*
 * Exposes a TrustNetworkFacade as the shared Network type via PaymentApiModule.bindTrustNetwork.
 * It is one of three Network-returning factories here, alongside NetworkFactory and
 * YPayNetworkFactory. get() delegates through the static provideTrustNetwork.
 */
package app.network.di;

import app.network.factories.TrustNetworkFacade;

import com.yandex.pay.inapps.core.network.common.Network;

import dagger.internal.Factory;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class TrustNetworkFactory implements Factory<Network> {
    private final PaymentApiModule module;

    private final Provider<TrustNetworkFacade> inputProvider;

    public TrustNetworkFactory(PaymentApiModule module,
            Provider<TrustNetworkFacade> inputProvider) {
        this.module = module;
        this.inputProvider = inputProvider;
    }

    /**
     * The facade is drawn from inputProvider on each call, and no result is stored here.
     */
    @Override
    public Network get() {
        return provideTrustNetwork(module, inputProvider.get());
    }

    public static TrustNetworkFactory create(PaymentApiModule module,
            Provider<TrustNetworkFacade> inputProvider) {
        return new TrustNetworkFactory(module, inputProvider);
    }

    public static Network provideTrustNetwork(PaymentApiModule module,
            TrustNetworkFacade inputProvider) {
        // A null from the module causes checkNotNullFromProvides to throw NullPointerException.
        return Preconditions.checkNotNullFromProvides(module.bindTrustNetwork(inputProvider));
    }
}
