/*
 * Wires one payment session's graph: it derives the session id, config and environment from the
 * BaseConfig bound at creation, builds the analytics reporter, the middleware chain, the order
 * cache and the auth token store, and assembles the network layer from router, services and
 * interceptors. Session-scoped providers give one instance per SessionComponent, so the id, form
 * id holder, reporter and token facade seen by interceptors, analytics and the router are the same
 * objects. Unscoped providers are rebuilt on every injection.
 */
package com.yandex.pay.inapps.di.session

import app.billing.contacts.ContactsStateHolder
import cashback.CashbackConfig
import com.yandex.pay.inapps.base.core.models.contacts.BillingContactsState
import model.AbstractConfigHolder
import android.content.Context
import android.content.SharedPreferences
import environment.Environment
import com.yandex.pay.inapps.base.api.MerchantId
import com.yandex.pay.inapps.SessionConfig
import com.yandex.pay.inapps.YPayApiEnvironment
import analytics.ConfigSynced
import app.factory.viewmodel.MetricaReporter2
import app.merchant.PaymentTokenFactory
import form.FormIdHolder
import app.remoteconfig.RetryPolicyProviderImpl
import app.remoteconfig.SessionState
import com.yandex.pay.inapps.base.api.MerchantData
import com.yandex.pay.inapps.base.core.models.config.BaseConfig
import com.yandex.pay.inapps.core.remoteconfig.RemoteConfig
import com.yandex.pay.inapps.data.remoteconfig.RetriesPolicyProvider
import com.yandex.pay.inapps.data.remoteconfig.metrica.RemoteConfigReporter
import values.SessionId
import analytics.reporting.PaymentAnalyticsReporter
import app.converters.AddressListConverter
import app.converters.AmountConverter
import app.converters.CardDetailsConverter
import app.converters.CartConverter
import app.converters.CartItemQuantityConverter
import app.converters.CartItemsConverter
import app.converters.CartTotalConverter
import app.converters.ContactInfoConverter
import app.converters.CurrencyConverter
import app.converters.ItemListConverter
import app.converters.MetadataConverter
import app.converters.PaymentOptionsConverter
import app.converters.ProfileConverter
import app.converters.ReceiptConverter
import app.converters.TokenConverter
import app.converters.TransferConverter
import app.factory.auth.OrderResultsUseCase
import app.factory.auth.PaymentSuccessCheckUseCase
import app.order.data.OrderSessionDataSource
import app.payments.banks.MiddlewareLauncher
import app.session.SessionMiddlewareHandler
import app.factory.viewmodel.MetricaRequestsLogger
import auth.token.FileTokenCache
import auth.token.MemoryTokenCache
import auth.token.TokenAuthFacade
import auth.token.TokenRepository
import com.yandex.pay.inapps.base.core.contracts.ISessionEventsHandler
import com.yandex.pay.inapps.base.core.contracts.ISessionLifecycleObserver
import com.yandex.pay.inapps.base.data.middleware.Middleware
import com.yandex.pay.inapps.base.data.middleware.MiddlewareBinder
import com.yandex.pay.inapps.core.analytics.api.MetricaReporter
import com.yandex.pay.inapps.core.analytics.api.RumReporter
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import com.yandex.pay.inapps.core.di.scopes.SessionScope
import com.yandex.pay.inapps.core.network.api.pay.YPayApi
import com.yandex.pay.inapps.core.network.common.Network
import com.yandex.pay.inapps.core.network.di.mapkeys.OkHttpClientKey
import com.yandex.pay.inapps.core.network.serializer.Serializer
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes
import app.network.factories.TrustClient
import app.network.factories.TrustNetworkFacade
import factories.OrderDetailsRepository
import inapps.network.factories.BaseUrlProvider
import inapps.network.factories.PayApiService
import inapps.network.factories.YPayApiImpl
import mobilepayment.ApiSettings
import mobilepayment.MobilePaymentNetwork
import network.ApiEnvironment
import network.NetworkRouter
import network.interceptors.AuthInterceptor
import network.interceptors.ClientInfoInterceptor
import network.interceptors.FormIdInterceptor
import network.interceptors.RetryInterceptor
import network.interceptors.SessionIdInterceptor
import com.yandex.pay.inapps.core.network.connectivity.NetworkConnection
import okhttp3.OkHttpClient
import com.yandex.pay.inapps.core.network.logger.RequestsLogger
import session.lifecycle.SessionLifecycleObserver
import app.payments.banks.AvailableBanksMiddleware
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoSet
import dagger.multibindings.Multibinds

/**
 * @suppress
 * Dagger module for session dependencies.
 */
@Module
internal interface SessionModule {

    /** The session's middlewares; the flows that need one add it to this set. */
    @Multibinds
    fun middlewares(): Set<Middleware>

    /** The bank list for fast payments loads as the session starts (and again when the bank list asks). */
    @Binds
    @IntoSet
    fun availableBanks(middleware: AvailableBanksMiddleware): Middleware

    companion object SessionProviders {
        /**
         * The session's billing contacts and cashback settings, empty until loaded.
         */
        @Provides
        @SessionScope
        fun provideContactsState(): ContactsStateHolder = object : ContactsStateHolder(BillingContactsState.Empty) {}

        /**
         * Session-scoped so every reader sees the same holder; it starts from a default
         * CashbackConfig until something updates it.
         */
        @Provides
        @SessionScope
        fun provideCashbackConfig(): AbstractConfigHolder = object : AbstractConfigHolder(CashbackConfig()) {
            // Reads the holder's state flow, so callers get the latest value set rather than the
            // initial default.
            override fun getConfig(): CashbackConfig = stateFlow.value
        }

        /**
         * Retry limits come from remote config; RetryInterceptor below receives this policy.
         */
        @Provides
        @JvmStatic
        fun provideRetriesPolicy(remoteConfigImpl: RemoteConfig): RetriesPolicyProvider {
            return RetryPolicyProviderImpl(remoteConfigImpl)
        }

        /**
         * Scoped so the analytics reporter and FormIdInterceptor share one holder; if it were
         * unscoped, each would get its own and events and requests could carry different form ids.
         */
        @Provides
        @SessionScope
        @JvmStatic
        fun createGenerator(): FormIdHolder {
            return FormIdHolder()
        }

        /**
         * Merchant data comes straight from the BaseConfig bound when the session was created.
         */
        @Provides
        @JvmStatic
        fun provideMerchantData(config: BaseConfig): MerchantData {
            return config.merchantData
        }

        /**
         * Built from SessionConfig, so it reuses the merchant id that provideSessionConfig copied
         * from BaseConfig.
         */
        @Provides
        @JvmStatic
        fun createMerchantIdHolder(config: SessionConfig): SessionState {
            return SessionState(config.merchantId.value)
        }

        /**
         * Assembles the public session config: the id from the session-scoped SessionId, the
         * merchant id rewrapped from the merchant data. Unscoped, so each injection is a new
         * object with identical contents.
         */
        @Provides
        @JvmStatic
        fun provideSessionConfig(config: BaseConfig, sessionId: SessionId): SessionConfig {
            return SessionConfig(
                sessionId = sessionId.value,
                merchantId = MerchantId(config.merchantData.id.value),
                environment = when (config.options) {
                    // Only PROD maps to PROD; every other options value goes to SANDBOX.
                    Environment.PROD -> YPayApiEnvironment.PROD
                    else -> YPayApiEnvironment.SANDBOX
                }
            )
        }

        /**
         * One id for the session: its config, its requests and its analytics events carry the same.
         */
        @Provides
        @SessionScope
        @JvmStatic
        fun provideSessionId(
            sessionIdGenerator: PaymentTokenFactory,
        ): SessionId = sessionIdGenerator.createPaymentToken()

        /**
         * The file name joins a fixed prefix with the environment's name, so each environment
         * keeps separate preferences and thus separately stored tokens; MODE_PRIVATE keeps the
         * file to this app.
         */
        @Provides
        @JvmStatic
        fun provideSharedPreferences(
            context: Context,
            payEnvironment: Environment,
        ): SharedPreferences = context.getSharedPreferences(
            "YandexPay_${payEnvironment.name}",
            Context.MODE_PRIVATE,
        )

        @Provides
        @JvmStatic
        fun provideRemoteConfigReporter(metrica: MetricaReporter2): RemoteConfigReporter {
            // Adapts remote config sync reports into session analytics events.
            return object : RemoteConfigReporter {
                override fun report(syncTimeMs: Long, isSuccess: Boolean) {
                    // ConfigSynced takes the success flag first and the duration second, the
                    // reverse of the order of report's parameters.
                    metrica.reportEvent(ConfigSynced(isSuccess, syncTimeMs))
                }
            }
        }

        /**
         * The BaseConfig options field is the environment; it names the preferences file and is
         * exposed on SessionComponent.
         */
        @Provides
        @JvmStatic
        fun providePayEnvironment(config: BaseConfig): Environment = config.options

        /**
         * The factory draws on merchant data; provideSessionId calls it once per session because
         * SessionId is scoped.
         */
        @Provides
        @JvmStatic
        fun provideSessionIdGenerator(merchantData: MerchantData): PaymentTokenFactory = PaymentTokenFactory(merchantData)

        /**
         * One reporter per session, holding the session id and form id holder so all analytics
         * share them; the lifecycle observer, the remote config reporter and the requests logger
         * all report through it.
         */
        @Provides
        @SessionScope
        @JvmStatic
        fun provideMetrica(
            merchantData: MerchantData,
            context: Context,
            metricaReporter: MetricaReporter,
            sessionId: SessionId,
            formIdHolder: FormIdHolder,
            rumReporter: RumReporter,
            scopes: CoroutineScopes,
        ): MetricaReporter2 =
            PaymentAnalyticsReporter(merchantData, context, metricaReporter, sessionId, formIdHolder, rumReporter, scopes)

        /**
         * The observer gets the session reporter and the events handler; the handler in turn wraps
         * the middleware binder, so the chain reaches the middleware set declared above.
         */
        @Provides
        @SessionScope
        @JvmStatic
        fun provideLifecycleObserver(metrica: MetricaReporter2, handler: ISessionEventsHandler): ISessionLifecycleObserver =
            SessionLifecycleObserver(metrica, handler)

        /**
         * Scoped, so the binder it wraps is built once for this handler; an unscoped handler would
         * get a second binder per injection.
         */
        @Provides
        @SessionScope
        @JvmStatic
        fun provideSessionEventsHandler(binder: MiddlewareBinder): ISessionEventsHandler = SessionMiddlewareHandler(binder)

        @Provides
        @JvmStatic
        fun provideMiddlewareBinder(scopes: CoroutineScopes, middlewares: Set<@JvmSuppressWildcards Middleware>): MiddlewareBinder =
            MiddlewareLauncher(scopes, middlewares)

        /**
         * Builds a fresh success check per call, but the order details repository is the scoped
         * one, so results read the shared order cache.
         */
        @Provides
        @JvmStatic
        fun provideOrderResults(
            dispatchers: CoroutineDispatchers,
            api: YPayApi,
            orderDetailsRepository: OrderDetailsRepository,
        ): OrderResultsUseCase =
            OrderResultsUseCase(dispatchers, PaymentSuccessCheckUseCase(dispatchers, api), orderDetailsRepository)

        /** The order cache is the session's: requests for one payment URL share one answer. */
        @Provides
        @SessionScope
        @JvmStatic
        fun provideOrderDetails(scopes: CoroutineScopes, dispatchers: CoroutineDispatchers, api: YPayApi): OrderDetailsRepository =
            OrderDetailsRepository(
                scopes,
                OrderSessionDataSource(
                    dispatchers,
                    api,
                    CartConverter(
                        CartItemsConverter(
                            CartItemQuantityConverter(),
                            ProfileConverter(),
                            ReceiptConverter(
                                ContactInfoConverter(),
                                TransferConverter(CardDetailsConverter(), TokenConverter()),
                                AmountConverter(),
                            ),
                        ),
                        CartTotalConverter(),
                        ProfileConverter(),
                        AddressListConverter(),
                        ItemListConverter(),
                    ),
                    MetadataConverter(),
                    PaymentOptionsConverter(),
                    CurrencyConverter(),
                ),
            )

        /**
         * One API client per session, built over the scoped router.
         */
        @Provides
        @SessionScope
        @JvmStatic
        fun provideYPayApiImpl(router: NetworkRouter, logger: RequestsLogger, serializer: Serializer): YPayApiImpl =
            YPayApiImpl(router, logger, serializer)

        /**
         * Wraps the session-scoped reporter; unscoped, so each injection gets a new wrapper over
         * the same reporter.
         */
        @Provides
        @JvmStatic
        fun provideMetricaRequestsLogger(metrica: MetricaReporter2): MetricaRequestsLogger = MetricaRequestsLogger(metrica)

        @Provides
        @SessionScope
        @JvmStatic
        fun provideRouter(
            dispatchers: CoroutineDispatchers,
            networks: Map<ApiEnvironment, @JvmSuppressWildcards Network>,
            authFacade: IAuthFacade,
        ): NetworkRouter = NetworkRouter(dispatchers, networks, authFacade)

        /**
         * Each network service receives the whole OkHttp client map keyed by flag plus its own
         * base URL source; all three are unscoped and rebuilt per injection.
         */
        @Provides
        @JvmStatic
        fun providePayNetwork(
            baseUrl: BaseUrlProvider,
            clients: Map<OkHttpClientKey.Flag, @JvmSuppressWildcards OkHttpClient>,
            serializer: Serializer,
        ): PayApiService = PayApiService(baseUrl, clients, serializer)

        @Provides
        @JvmStatic
        fun provideTrustNetwork(
            baseUrl: TrustClient,
            clients: Map<OkHttpClientKey.Flag, @JvmSuppressWildcards OkHttpClient>,
            serializer: Serializer,
        ): TrustNetworkFacade = TrustNetworkFacade(baseUrl, clients, serializer)

        @Provides
        @JvmStatic
        fun provideMobilePaymentNetwork(
            baseUrl: ApiSettings,
            clients: Map<OkHttpClientKey.Flag, @JvmSuppressWildcards OkHttpClient>,
            serializer: Serializer,
        ): MobilePaymentNetwork = MobilePaymentNetwork(baseUrl, clients, serializer)

        /** One token store per session graph: memory first, then the session's preferences. */
        @Provides
        @SessionScope
        @JvmStatic
        fun provideAuthFacade(preferences: SharedPreferences): IAuthFacade =
            TokenAuthFacade(TokenRepository(MemoryTokenCache(), FileTokenCache(preferences)))

        /**
         * Gets the session-scoped facade, so tokens saved through it are the ones this interceptor
         * sees.
         */
        @Provides
        @JvmStatic
        fun provideAuthInterceptor(authFacade: IAuthFacade): AuthInterceptor = AuthInterceptor(authFacade)

        @Provides
        @JvmStatic
        fun provideSessionIdInterceptor(sessionId: SessionId): SessionIdInterceptor = SessionIdInterceptor(sessionId)

        /**
         * Uses the shared holder from createGenerator, so requests see the same holder as
         * analytics.
         */
        @Provides
        @JvmStatic
        fun provideFormIdInterceptor(formIdHolder: FormIdHolder): FormIdInterceptor = FormIdInterceptor(formIdHolder)

        @Provides
        @JvmStatic
        fun provideClientInfoInterceptor(context: Context): ClientInfoInterceptor = ClientInfoInterceptor(context)

        /**
         * Combines connectivity state with the remote-config retry policy from
         * provideRetriesPolicy.
         */
        @Provides
        @JvmStatic
        fun provideRetryInterceptor(connection: NetworkConnection, retries: RetriesPolicyProvider): RetryInterceptor =
            RetryInterceptor(connection, retries)
    }
}
