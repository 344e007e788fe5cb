/*
 * Wires the payment networking stack for Dagger. Two OkHttpClients go into a map keyed by whether
 * auth is applied, and the only difference between them is AuthInterceptor. Base URLs for the pay,
 * mobile payment and Trust APIs come from the BASE_URL_PROPERTY system property when it is set,
 * and from the Environment otherwise. Trust configuration and the SSL setup also depend on
 * Environment. The remaining providers bind interfaces to their implementations and register each
 * Network implementation in a map keyed by ApiEnvironment.
 */
package app.network.di

import environment.Environment
import app.factory.viewmodel.MetricaRequestsLogger
import app.network.factories.TrustApiClient
import app.network.factories.TrustClient
import app.network.factories.TrustNetworkFacade
import app.res.styles.StyleIds
import app.trust.models.CardBindingEncodedKey
import app.trust.models.RegionId
import app.trust.models.ServiceToken
import app.trust.models.TrustEnvironment
import env.isDev
import inapps.network.factories.BaseUrlProvider
import inapps.network.factories.PayApiService
import inapps.network.factories.YPayApiImpl
import mobilepayment.ApiSettings
import mobilepayment.MobilePaymentApiImpl
import mobilepayment.MobilePaymentNetwork
import network.interceptors.AuthInterceptor
import network.interceptors.ClientInfoInterceptor
import network.interceptors.FormIdInterceptor
import network.interceptors.RetryInterceptor
import network.interceptors.SessionIdInterceptor
import network.ssl.SslContextFactory

import com.yandex.pay.inapps.core.network.api.mobpayment.MobilePaymentApi
import com.yandex.pay.inapps.core.network.api.pay.YPayApi
import com.yandex.pay.inapps.core.network.api.trust.TrustApi
import com.yandex.pay.inapps.core.network.common.Network
import com.yandex.pay.inapps.core.network.logger.RequestsLogger
import com.yandex.pay.inapps.core.network.ssl.SSLContextCreator

import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap
import network.ApiEnvironment
import com.yandex.pay.inapps.core.network.di.mapkeys.NetworkMapKey
import com.yandex.pay.inapps.core.network.di.mapkeys.OkHttpClientKey

import okhttp3.Interceptor
import okhttp3.OkHttpClient

@Module
internal class PaymentApiModule {
    /**
     * OkHttp runs application interceptors in the order they were added, so each outgoing request
     * passes through auth, session id, form id, client info and RetryInterceptor in that order.
     * Because the provider is unscoped, each injection of the map builds a new client.
     */
    @Provides
    @IntoMap
    @OkHttpClientKey(OkHttpClientKey.Flag.YES)
    fun provideHttpClient(
        sslContextCreator: SSLContextCreator,
        authInterceptor: AuthInterceptor,
        sessionIdInterceptor: SessionIdInterceptor,
        formIdInterceptor: FormIdInterceptor,
        versionInterceptor: ClientInfoInterceptor,
        networkConnectionInterceptor: RetryInterceptor,
    ): OkHttpClient = OkHttpClient.Builder()
        .applySslContext(sslContextCreator)
        .addInterceptors(
            listOf(
                authInterceptor,
                sessionIdInterceptor,
                formIdInterceptor,
                versionInterceptor,
                networkConnectionInterceptor,
            ),
        )
        .build()

    /**
     * The same chain minus AuthInterceptor, so requests sent through this client carry none of
     * that interceptor's changes; consumers choose it with Flag.NO.
     */
    @Provides
    @IntoMap
    @OkHttpClientKey(OkHttpClientKey.Flag.NO)
    fun provideHttpClientWithoutAuth(
        sslContextCreator: SSLContextCreator,
        sessionIdInterceptor: SessionIdInterceptor,
        formIdInterceptor: FormIdInterceptor,
        versionInterceptor: ClientInfoInterceptor,
        networkConnectionInterceptor: RetryInterceptor,
    ): OkHttpClient = OkHttpClient.Builder()
        .applySslContextWithoutAuth(sslContextCreator)
        .addInterceptorsWithoutAuth(
            listOf(
                sessionIdInterceptor,
                formIdInterceptor,
                versionInterceptor,
                networkConnectionInterceptor,
            ),
        )
        .build()

    @Provides
    fun provideYPayConfig(environment: Environment): BaseUrlProvider {
        return BaseUrlProvider(
            System.getProperty(BASE_URL_PROPERTY) ?: when (environment) {
                Environment.DEV -> "https://test.pay.example/"
                Environment.SANDBOX -> "https://sandbox.pay.example/"
                Environment.PROD -> "https://pay.example/"
            },
        )
    }

    /**
     * Only DEV gets its own host; SANDBOX and PROD share one, unless the system property overrides
     * both.
     */
    @Provides
    fun provideMobilePaymentConfig(environment: Environment): ApiSettings {
        return ApiSettings(
            System.getProperty(BASE_URL_PROPERTY) ?: when (environment) {
                Environment.DEV -> "https://mobpayment-test.corp.example/"
                Environment.SANDBOX, Environment.PROD -> "https://mobpayment.service.example/"
            },
        )
    }

    /**
     * Uses the same override-then-environment rule as the other base URLs. SANDBOX and PROD
     * resolve to the same Trust host.
     */
    @Provides
    fun provideTrustConfig(environment: Environment): TrustClient {
        return TrustClient(
            System.getProperty(BASE_URL_PROPERTY) ?: when (environment) {
                Environment.DEV -> "https://pci-tf.fin.example/"
                Environment.SANDBOX, Environment.PROD -> "https://diehard.example/"
            },
        )
    }

    /**
     * The card binding style is chosen with isDev(), while the service token is chosen by an
     * exhaustive when over the environment. Each raw value is wrapped in its own typed model
     * before being passed to TrustEnvironment.
     */
    @Provides
    fun provideNetworkConfig(environment: Environment): TrustEnvironment {
        val trustBinding = if (environment.isDev()) {
            StyleIds.secondStyleId
        } else {
            StyleIds.firstStyleId
        }
        val trustServiceToken = when (environment) {
            Environment.DEV -> "DEV_SERVICE_TOKEN_PLACEHOLDER"
            Environment.SANDBOX, Environment.PROD -> "PROD_SERVICE_TOKEN_PLACEHOLDER"
        }
        return TrustEnvironment(
            CardBindingEncodedKey(trustBinding),
            ServiceToken(trustServiceToken),
            RegionId(225),
        )
    }

    /**
     * The only input to the SSL setup is whether the environment counts as dev; both HTTP clients
     * receive the SSLContextCreator built here.
     */
    @Provides
    fun provideSslContextCreator(environment: Environment): SSLContextCreator {
        return SslContextFactory.create(environment.isDev())
    }

    /**
     * Lets the creator change the builder in place and returns the builder, so the call can sit in
     * the builder chain.
     */
    private fun OkHttpClient.Builder.applySslContext(sslContextCreator: SSLContextCreator): OkHttpClient.Builder {
        sslContextCreator.configure(this)
        return this
    }

    /**
     * Does the same as applySslContext. It is used by the client without auth.
     */
    private fun OkHttpClient.Builder.applySslContextWithoutAuth(sslContextCreator: SSLContextCreator): OkHttpClient.Builder {
        sslContextCreator.configure(this)
        return this
    }

    /**
     * Adds the interceptors in list order, and that order becomes their execution order, so the
     * caller's list order matters.
     */
    private fun OkHttpClient.Builder.addInterceptors(interceptors: List<Interceptor>): OkHttpClient.Builder {
        interceptors.forEach { addInterceptor(it) }
        return this
    }

    /**
     * Same behaviour as addInterceptors. Used by the client without auth.
     */
    private fun OkHttpClient.Builder.addInterceptorsWithoutAuth(interceptors: List<Interceptor>): OkHttpClient.Builder {
        interceptors.forEach { addInterceptor(it) }
        return this
    }

    @Provides
    fun provideYPayApi(impl: YPayApiImpl): YPayApi = impl

    @Provides
    fun provideRequestsLogger(impl: MetricaRequestsLogger): RequestsLogger = impl

    @Provides
    fun provideMobilePaymentApi(impl: MobilePaymentApiImpl): MobilePaymentApi = impl

    @Provides
    fun provideTrustApi(impl: TrustApiClient): TrustApi = impl

    /**
     * One Network entry per ApiEnvironment key. A duplicate key in the map would make Dagger fail
     * at compile time.
     */
    @Provides
    @IntoMap
    @NetworkMapKey(ApiEnvironment.Trust)
    fun bindTrustNetwork(impl: TrustNetworkFacade): Network = impl

    @Provides
    @IntoMap
    @NetworkMapKey(ApiEnvironment.Pay)
    fun bindYPayNetwork(impl: PayApiService): Network = impl

    @Provides
    @IntoMap
    @NetworkMapKey(ApiEnvironment.MobPayment)
    fun bindMobilePaymentNetwork(impl: MobilePaymentNetwork): Network = impl

    companion object {
        /**
         * When set, this system property replaces every base URL above (a local stand-in server
         * under test).
         */
        const val BASE_URL_PROPERTY = "ypay.baseUrl"
    }
}
