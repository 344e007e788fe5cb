package app.network.di;

import app.factory.viewmodel.MetricaRequestsLogger;

import com.yandex.pay.inapps.core.network.logger.RequestsLogger;

import dagger.internal.Factory;

import javax.inject.Provider;

import dagger.internal.Preconditions;

/**
 * Exposes MetricaRequestsLogger as the RequestsLogger interface via provideRequestsLogger. To
 * replace the logger, change the module method or the provider it draws on, since this class only
 * forwards.
 */
public final class RequestsLoggerFactory implements Factory<RequestsLogger> {
    private final PaymentApiModule module;

    private final Provider<MetricaRequestsLogger> inputProvider;

    public RequestsLoggerFactory(PaymentApiModule module,
            Provider<MetricaRequestsLogger> inputProvider) {
        this.module = module;
        this.inputProvider = inputProvider;
    }

    @Override
    public RequestsLogger get() {
        return provideRequestsLogger(module, inputProvider.get());
    }

    public static RequestsLoggerFactory create(PaymentApiModule module,
            Provider<MetricaRequestsLogger> inputProvider) {
        return new RequestsLoggerFactory(module, inputProvider);
    }

    public static RequestsLogger provideRequestsLogger(PaymentApiModule module,
            MetricaRequestsLogger inputProvider) {
        return Preconditions.checkNotNullFromProvides(module.provideRequestsLogger(inputProvider));
    }
}
