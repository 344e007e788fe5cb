/*
 * Builds the OkHttpClient variant that includes an AuthInterceptor, using
 * PaymentApiModule.provideHttpClient with an SSLContextCreator plus five interceptors. get()
 * resolves all six dependencies from their providers on each call and passes them to the static
 * provideSecureOkHttpClient in a fixed order: SSL creator, auth, session id, form id, client info,
 * retry. Apart from the auth interceptor, its inputs match those of OkHttpClientFactory, which
 * calls provideHttpClientWithoutAuth instead.
 */
package app.network.di;

import com.yandex.pay.inapps.core.network.ssl.SSLContextCreator;

import dagger.internal.Factory;

import javax.inject.Provider;

import network.interceptors.AuthInterceptor;
import network.interceptors.ClientInfoInterceptor;
import network.interceptors.FormIdInterceptor;
import network.interceptors.RetryInterceptor;
import network.interceptors.SessionIdInterceptor;

import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

public final class SecureOkHttpClientFactory implements Factory<OkHttpClient> {
    private final PaymentApiModule module;

    private final Provider<SSLContextCreator> sslContextCreatorProvider;

    /**
     * Supplies the AuthInterceptor, the one input OkHttpClientFactory lacks. It goes second to the
     * module, right after the SSL creator.
     */
    private final Provider<AuthInterceptor> poolConfigProvider;

    /**
     * Supplies the SessionIdInterceptor, passed third.
     */
    private final Provider<SessionIdInterceptor> timeoutConfigProvider;

    /**
     * Supplies the FormIdInterceptor, passed fourth.
     */
    private final Provider<FormIdInterceptor> retryConfigProvider;

    /**
     * Supplies the ClientInfoInterceptor, passed fifth.
     */
    private final Provider<ClientInfoInterceptor> cacheConfigProvider;

    /**
     * Supplies the RetryInterceptor, passed last.
     */
    private final Provider<RetryInterceptor> loggingConfigProvider;

    public SecureOkHttpClientFactory(PaymentApiModule module,
            Provider<SSLContextCreator> sslContextCreatorProvider,
            Provider<AuthInterceptor> poolConfigProvider,
            Provider<SessionIdInterceptor> timeoutConfigProvider,
            Provider<FormIdInterceptor> retryConfigProvider,
            Provider<ClientInfoInterceptor> cacheConfigProvider,
            Provider<RetryInterceptor> loggingConfigProvider) {
        this.module = module;
        this.sslContextCreatorProvider = sslContextCreatorProvider;
        this.poolConfigProvider = poolConfigProvider;
        this.timeoutConfigProvider = timeoutConfigProvider;
        this.retryConfigProvider = retryConfigProvider;
        this.cacheConfigProvider = cacheConfigProvider;
        this.loggingConfigProvider = loggingConfigProvider;
    }

    @Override
    public OkHttpClient get() {
        // The arguments are evaluated left to right, so the SSL creator is resolved first and the
        // retry interceptor last. A provider that throws stops the build before the module runs,
        // and no client is kept between calls.
        return provideSecureOkHttpClient(module, sslContextCreatorProvider.get(), poolConfigProvider.get(), timeoutConfigProvider.get(), retryConfigProvider.get(), cacheConfigProvider.get(), loggingConfigProvider.get());
    }

    public static SecureOkHttpClientFactory create(PaymentApiModule module,
            Provider<SSLContextCreator> sslContextCreatorProvider,
            Provider<AuthInterceptor> poolConfigProvider,
            Provider<SessionIdInterceptor> timeoutConfigProvider,
            Provider<FormIdInterceptor> retryConfigProvider,
            Provider<ClientInfoInterceptor> cacheConfigProvider,
            Provider<RetryInterceptor> loggingConfigProvider) {
        return new SecureOkHttpClientFactory(module, sslContextCreatorProvider, poolConfigProvider, timeoutConfigProvider, retryConfigProvider, cacheConfigProvider, loggingConfigProvider);
    }

    public static OkHttpClient provideSecureOkHttpClient(PaymentApiModule module,
            SSLContextCreator sslContextCreator, AuthInterceptor poolConfig,
            SessionIdInterceptor timeoutConfig, FormIdInterceptor retryConfig,
            ClientInfoInterceptor cacheConfig, RetryInterceptor loggingConfig) {
        // If the module returns null, checkNotNullFromProvides throws NullPointerException, so
        // callers never see a null client.
        return Preconditions.checkNotNullFromProvides(module.provideHttpClient(sslContextCreator, poolConfig, timeoutConfig, retryConfig, cacheConfig, loggingConfig));
    }
}
