/*
 * Supplies the YPayApi type from a YPayApiImpl by calling PaymentApiModule.provideYPayApi. get()
 * resolves the implementation on each call and delegates to the static provideYPayApi, which
 * callers may also invoke directly.
 */
package app.network.di;

import com.yandex.pay.inapps.core.network.api.pay.YPayApi;

import dagger.internal.Factory;

import inapps.network.factories.YPayApiImpl;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class YPayApiFactory implements Factory<YPayApi> {
    private final PaymentApiModule module;

    private final Provider<YPayApiImpl> inputProvider;

    public YPayApiFactory(PaymentApiModule module, Provider<YPayApiImpl> inputProvider) {
        this.module = module;
        this.inputProvider = inputProvider;
    }

    /**
     * Nothing is cached here, so each call reaches both the provider and the module.
     */
    @Override
    public YPayApi get() {
        return provideYPayApi(module, inputProvider.get());
    }

    public static YPayApiFactory create(PaymentApiModule module,
            Provider<YPayApiImpl> inputProvider) {
        return new YPayApiFactory(module, inputProvider);
    }

    public static YPayApi provideYPayApi(PaymentApiModule module, YPayApiImpl inputProvider) {
        // checkNotNullFromProvides throws NullPointerException when the module returns null.
        return Preconditions.checkNotNullFromProvides(module.provideYPayApi(inputProvider));
    }
}
