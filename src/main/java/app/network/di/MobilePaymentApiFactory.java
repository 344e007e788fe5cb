/*
 * Produces the MobilePaymentApi type from a MobilePaymentApiImpl by calling
 * PaymentApiModule.provideMobilePaymentApi. get() resolves the implementation from inputProvider,
 * then calls the static provideMobilePaymentApi, which any caller holding a module and an
 * implementation can use directly.
 */
package app.network.di;

import com.yandex.pay.inapps.core.network.api.mobpayment.MobilePaymentApi;

import dagger.internal.Factory;

import javax.inject.Provider;

import mobilepayment.MobilePaymentApiImpl;

import dagger.internal.Preconditions;

public final class MobilePaymentApiFactory implements Factory<MobilePaymentApi> {
    private final PaymentApiModule module;

    private final Provider<MobilePaymentApiImpl> inputProvider;

    public MobilePaymentApiFactory(PaymentApiModule module,
            Provider<MobilePaymentApiImpl> inputProvider) {
        this.module = module;
        this.inputProvider = inputProvider;
    }

    /**
     * The implementation is requested from inputProvider on each call, and this class keeps no
     * result between calls.
     */
    @Override
    public MobilePaymentApi get() {
        return provideMobilePaymentApi(module, inputProvider.get());
    }

    public static MobilePaymentApiFactory create(PaymentApiModule module,
            Provider<MobilePaymentApiImpl> inputProvider) {
        return new MobilePaymentApiFactory(module, inputProvider);
    }

    public static MobilePaymentApi provideMobilePaymentApi(PaymentApiModule module,
            MobilePaymentApiImpl inputProvider) {
        // If the module returns null, checkNotNullFromProvides throws NullPointerException, so
        // callers never receive null.
        return Preconditions.checkNotNullFromProvides(module.provideMobilePaymentApi(inputProvider));
    }
}
