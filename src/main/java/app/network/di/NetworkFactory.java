/*
 * Exposes a MobilePaymentNetwork as the general Network type via
 * PaymentApiModule.bindMobilePaymentNetwork. It is one of three factories here that return
 * Network; TrustNetworkFactory starts from TrustNetworkFacade and YPayNetworkFactory from
 * PayApiService.
 */
package app.network.di;

import com.yandex.pay.inapps.core.network.common.Network;

import dagger.internal.Factory;

import javax.inject.Provider;

import mobilepayment.MobilePaymentNetwork;

import dagger.internal.Preconditions;

public final class NetworkFactory implements Factory<Network> {
    private final PaymentApiModule module;

    /**
     * Supplies the MobilePaymentNetwork, which get() fetches on every call.
     */
    private final Provider<MobilePaymentNetwork> settingsProvider;

    public NetworkFactory(PaymentApiModule module, Provider<MobilePaymentNetwork> settingsProvider) {
        this.module = module;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public Network get() {
        return provideNetwork(module, settingsProvider.get());
    }

    public static NetworkFactory create(PaymentApiModule module,
            Provider<MobilePaymentNetwork> settingsProvider) {
        return new NetworkFactory(module, settingsProvider);
    }

    public static Network provideNetwork(PaymentApiModule module,
            MobilePaymentNetwork settingsProvider) {
        // A null from the module becomes a NullPointerException thrown by
        // checkNotNullFromProvides.
        return Preconditions.checkNotNullFromProvides(module.bindMobilePaymentNetwork(settingsProvider));
    }
}
