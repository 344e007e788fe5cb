/*
 * Creates the SSLContextCreator from an Environment via PaymentApiModule.provideSslContextCreator.
 * SSLContextCreator is the first argument taken by both OkHttpClientFactory and
 * SecureOkHttpClientFactory when they build their clients. get() fetches the Environment on each
 * call and delegates to the static provideSSLContextCreator.
 */
package app.network.di;

import environment.Environment;

import com.yandex.pay.inapps.core.network.ssl.SSLContextCreator;

import dagger.internal.Factory;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class SSLContextCreatorFactory implements Factory<SSLContextCreator> {
    private final PaymentApiModule module;

    private final Provider<Environment> contextProvider;

    public SSLContextCreatorFactory(PaymentApiModule module,
            Provider<Environment> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    /**
     * No creator is held between calls, so each call runs the module method again.
     */
    @Override
    public SSLContextCreator get() {
        return provideSSLContextCreator(module, contextProvider.get());
    }

    public static SSLContextCreatorFactory create(PaymentApiModule module,
            Provider<Environment> contextProvider) {
        return new SSLContextCreatorFactory(module, contextProvider);
    }

    public static SSLContextCreator provideSSLContextCreator(PaymentApiModule module,
            Environment environment) {
        // checkNotNullFromProvides throws NullPointerException if the module returns null.
        return Preconditions.checkNotNullFromProvides(module.provideSslContextCreator(environment));
    }
}
