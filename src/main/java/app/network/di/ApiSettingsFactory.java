/*
 * Supplies ApiSettings to the injection graph by passing an Environment to
 * PaymentApiModule.provideMobilePaymentConfig. get() fetches the Environment from its provider on
 * every call and delegates to the static provideApiSettings, which callers that already hold a
 * module and an Environment can use without a factory instance.
 */
package app.network.di;

import environment.Environment;

import dagger.internal.Factory;

import javax.inject.Provider;

import mobilepayment.ApiSettings;

import dagger.internal.Preconditions;

public final class ApiSettingsFactory implements Factory<ApiSettings> {
    private final PaymentApiModule module;

    private final Provider<Environment> contextProvider;

    public ApiSettingsFactory(PaymentApiModule module,
            Provider<Environment> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    /**
     * No result is stored between calls, so each get() runs the module method again; whether
     * callers share one ApiSettings depends on the provider and module.
     */
    @Override
    public ApiSettings get() {
        return provideApiSettings(module, contextProvider.get());
    }

    public static ApiSettingsFactory create(PaymentApiModule module,
            Provider<Environment> contextProvider) {
        return new ApiSettingsFactory(module, contextProvider);
    }

    public static ApiSettings provideApiSettings(PaymentApiModule module,
            Environment contextProvider) {
        // checkNotNullFromProvides throws NullPointerException when the module returns null, so
        // this method never hands back null.
        return Preconditions.checkNotNullFromProvides(module.provideMobilePaymentConfig(contextProvider));
    }
}
