/*
 * Assembles an OkHttpClient through PaymentApiModule.provideHttpClientWithoutAuth from an
 * SSLContextCreator and four interceptors: session id, form id, client info and retry. Unlike
 * SecureOkHttpClientFactory, it takes no AuthInterceptor. get() resolves all five dependencies
 * from their providers on each call and passes them to the static provideOkHttpClient, which
 * forwards them to the module in a fixed positional order.
 */
package app.network.di;

import com.yandex.pay.inapps.core.network.ssl.SSLContextCreator;

import dagger.internal.Factory;

import javax.inject.Provider;

import network.interceptors.ClientInfoInterceptor;
import network.interceptors.FormIdInterceptor;
import network.interceptors.RetryInterceptor;
import network.interceptors.SessionIdInterceptor;

import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

public final class OkHttpClientFactory implements Factory<OkHttpClient> {
    private final PaymentApiModule module;

    private final Provider<SSLContextCreator> sslContextCreatorProvider;

    /**
     * Supplies the SessionIdInterceptor, the module's second argument after the SSL creator.
     */
    private final Provider<SessionIdInterceptor> timeoutConfigProvider;

    /**
     * Supplies the FormIdInterceptor, passed third.
     */
    private final Provider<FormIdInterceptor> retryConfigProvider;

    /**
     * Supplies the ClientInfoInterceptor, passed fourth.
     */
    private final Provider<ClientInfoInterceptor> cacheConfigProvider;

    /**
     * Supplies the RetryInterceptor, passed last.
     */
    private final Provider<RetryInterceptor> loggingConfigProvider;

    public OkHttpClientFactory(PaymentApiModule module,
            Provider<SSLContextCreator> sslContextCreatorProvider,
            Provider<SessionIdInterceptor> timeoutConfigProvider,
            Provider<FormIdInterceptor> retryConfigProvider,
            Provider<ClientInfoInterceptor> cacheConfigProvider,
            Provider<RetryInterceptor> loggingConfigProvider) {
        this.module = module;
        this.sslContextCreatorProvider = sslContextCreatorProvider;
        this.timeoutConfigProvider = timeoutConfigProvider;
        this.retryConfigProvider = retryConfigProvider;
        this.cacheConfigProvider = cacheConfigProvider;
        this.loggingConfigProvider = loggingConfigProvider;
    }

    @Override
    public OkHttpClient get() {
        // Java evaluates these arguments left to right, so the SSL creator is resolved first and
        // the retry interceptor last. If any provider throws, the module is never called.
        return provideOkHttpClient(module, sslContextCreatorProvider.get(), timeoutConfigProvider.get(), retryConfigProvider.get(), cacheConfigProvider.get(), loggingConfigProvider.get());
    }

    public static OkHttpClientFactory create(PaymentApiModule module,
            Provider<SSLContextCreator> sslContextCreatorProvider,
            Provider<SessionIdInterceptor> timeoutConfigProvider,
            Provider<FormIdInterceptor> retryConfigProvider,
            Provider<ClientInfoInterceptor> cacheConfigProvider,
            Provider<RetryInterceptor> loggingConfigProvider) {
        return new OkHttpClientFactory(module, sslContextCreatorProvider, timeoutConfigProvider, retryConfigProvider, cacheConfigProvider, loggingConfigProvider);
    }

    public static OkHttpClient provideOkHttpClient(PaymentApiModule module,
            SSLContextCreator sslContextCreator, SessionIdInterceptor timeoutConfig,
            FormIdInterceptor retryConfig, ClientInfoInterceptor cacheConfig,
            RetryInterceptor loggingConfig) {
        // A null client from the module makes checkNotNullFromProvides throw NullPointerException,
        // so this method never returns null.
        return Preconditions.checkNotNullFromProvides(module.provideHttpClientWithoutAuth(sslContextCreator, timeoutConfig, retryConfig, cacheConfig, loggingConfig));
    }
}
