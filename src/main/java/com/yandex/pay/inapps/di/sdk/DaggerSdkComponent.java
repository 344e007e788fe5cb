/*
 * Wires the payment SDK's object graph as nested scopes built from dagger.internal provider
 * helpers. factory().create(...) builds the root SdkComponentImpl from a BaseDeps and a
 * WebViewFacadeProvider. Its SessionManager gets a SessionComponentFactory that turns a
 * PaymentSessionKey and BaseConfig into a SessionComponentImpl holding the network, auth, data and
 * payment-processing graph. Each session hands out ActivityComponentFactory objects that build an
 * ActivityComponentImpl per PaymentData, which in turn builds per-screen components that only
 * assemble view model factories. Child components read their parents' provider fields directly, so
 * a parent's initialize must finish before any child is created.
 */
package com.yandex.pay.inapps.di.sdk;

import android.content.Context;

import com.yandex.pay.inapps.PaymentSessionKey;
import com.yandex.pay.inapps.SessionConfig;
import com.yandex.pay.inapps.base.api.bolt.PaymentData;
import com.yandex.pay.inapps.base.core.contracts.ISessionLifecycleObserver;
import com.yandex.pay.inapps.base.core.models.config.BaseConfig;
import com.yandex.pay.inapps.base.di.BaseDeps;
import com.yandex.pay.inapps.base.presentation.features.cart.impl.di.CartComponent;
import com.yandex.pay.inapps.base.presentation.features.cart.impl.presentation.CartViewModel;
import com.yandex.pay.inapps.base.presentation.features.cashbackinfo.CashbackViewModel;
import com.yandex.pay.inapps.base.presentation.features.cashbackinfo.di.CashbackComponent;
import com.yandex.pay.inapps.base.presentation.features.error.split.SplitErrorViewModel;
import com.yandex.pay.inapps.base.presentation.features.error.split.di.ErrorComponent;
import com.yandex.pay.inapps.base.presentation.features.externallink.ExternalLinkViewModel;
import com.yandex.pay.inapps.base.presentation.features.externallink.di.ExternalLinkComponent;
import com.yandex.pay.inapps.base.presentation.features.payment.split.splitinfo.di.SplitInfoComponent;
import com.yandex.pay.inapps.base.presentation.features.payment.split.splitinfo.presentation.SplitInfoViewModel;
import com.yandex.pay.inapps.base.presentation.features.usersettings.UserSettingsViewModel;
import com.yandex.pay.inapps.base.presentation.features.usersettings.WizardSettingsViewModel;
import com.yandex.pay.inapps.base.presentation.features.usersettings.di.UserSettingsComponent;
import com.yandex.pay.inapps.base.presentation.navigation.api.BottomSheetNavFeature;
import com.yandex.pay.inapps.base.presentation.navigation.api.CartFeature;
import com.yandex.pay.inapps.base.presentation.navigation.api.CashbackFeature;
import com.yandex.pay.inapps.base.presentation.navigation.api.ErrorFeature;
import com.yandex.pay.inapps.base.presentation.navigation.api.ExternalLinkFeature;
import com.yandex.pay.inapps.base.presentation.navigation.api.SplitInfoFeature;
import com.yandex.pay.inapps.base.presentation.navigation.api.UserSettingsFeature;
import com.yandex.pay.inapps.base.presentation.navigation.bottomsheet.BottomSheetNavViewModel;
import com.yandex.pay.inapps.base.presentation.navigation.bottomsheet.di.BottomSheetNavComponent;
import com.yandex.pay.inapps.core.analytics.api.MetricaReporter;
import com.yandex.pay.inapps.core.analytics.api.MetricaUidProvider;
import com.yandex.pay.inapps.core.analytics.api.RumReporter;
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade;
import com.yandex.pay.inapps.core.mvi.components.StoreConfig;
import com.yandex.pay.inapps.core.navigation.bottomsheet.BottomSheetRouter;
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter;
import com.yandex.pay.inapps.core.network.api.pay.YPayApi;
import com.yandex.pay.inapps.core.network.di.mapkeys.OkHttpClientKey;
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers;
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes;
import com.yandex.pay.inapps.di.activity.YPayActivityComponentImpl;
import com.yandex.pay.inapps.di.session.SessionComponent;
import com.yandex.pay.inapps.feature.auth.api.AuthFeature;
import com.yandex.pay.inapps.feature.nfc.api.NfcFeature;
import com.yandex.pay.inapps.feature.webview.api.WebViewFacadeProvider;
import com.yandex.pay.inapps.presentation.features.onboarding.LoginOnBoardingViewModel;
import com.yandex.pay.inapps.presentation.features.onboarding.di.LoginOnBoardingComponent;
import com.yandex.pay.inapps.presentation.features.paymentflow.bankselection.BankSelectionViewModel;
import com.yandex.pay.inapps.presentation.features.paymentflow.billingemail.AddBillingEmailViewModel;
import com.yandex.pay.inapps.presentation.features.paymentflow.sollavia.PaymentConfirm3dsViewModel;
import com.yandex.pay.inapps.presentation.features.paymentflow.di.PaymentComponent;
import com.yandex.pay.inapps.presentation.features.paymentflow.inapps.InappsPaymentViewModel;
import com.yandex.pay.inapps.presentation.features.paymentflow.loading.PaymentLoadingViewModel;
import com.yandex.pay.inapps.presentation.features.paymentflow.newcard.NewCardChallengeViewModel;
import com.yandex.pay.inapps.presentation.features.paymentflow.result.fail.PaymentResultFailViewModel;
import com.yandex.pay.inapps.presentation.features.paymentflow.result.success.PaymentResultSuccessViewModel;
import com.yandex.pay.inapps.presentation.features.paymentflow.tfacodechallenge.TfaCodeChallengeViewModel;
import com.yandex.pay.inapps.presentation.features.paymentwebview.PaymentWebViewViewModel;
import com.yandex.pay.inapps.presentation.features.paymentwebview.di.PaymentWebViewComponent;
import com.yandex.pay.inapps.presentation.features.splashflow.di.SplashComponent;
import com.yandex.pay.inapps.presentation.features.splashflow.servererror.SplashServerErrorViewModel;
import com.yandex.pay.inapps.presentation.features.splashflow.splash.SplashViewModel;
import com.yandex.pay.inapps.presentation.main.YPayActivityViewModel;
import com.yandex.pay.inapps.presentation.navigation.api.AuthorizationFeature;
import com.yandex.pay.inapps.presentation.navigation.api.PaymentFeature;
import com.yandex.pay.inapps.presentation.navigation.api.PaymentWebViewFeature;

import dagger.internal.Provider;

import java.util.Map;
import java.util.Set;

import mappers.AmountMapperFactory;
import mappers.CardMapperFactory;
import mappers.CheckoutTotalMapperFactory;
import mappers.CurrencyMapperFactory;
import mappers.MerchantMapperFactory;
import mappers.OrderMapperFactory;
import mappers.PaymentOptionsMapperFactory;
import mappers.PaymentResultMapperFactory;
import mappers.PaymentStatusMapperFactory;

/**
 * Holds no state of its own. Its only public member is factory(), and every implementation class
 * is a private nested class. The graph is therefore reached only through SdkComponent.Factory and
 * the objects returned from it. Within one root, a DoubleCheck-wrapped provider keeps the first
 * instance it builds for the life of the component that owns it. A bare factory or raw Provider
 * builds again on each get().
 */
public abstract class DaggerSdkComponent {
    /**
     * Each call returns a new, stateless factory. Calling create twice gives two independent
     * roots, each with its own cached SessionManager, session store, connectivity, network
     * observer, key-value storage and serializer. No instance is shared between the two roots.
     */
    public static SdkComponent.Factory factory() {
        return new SdkComponentFactory();
    }

    /**
     * Sole creator of the root. It validates the two caller-supplied objects and pairs them with a
     * fresh NetworkSdkModule, which the caller never sees.
     */
    private static final class SdkComponentFactory implements SdkComponent.Factory {
        @Override
        public SdkComponent create(BaseDeps deps, WebViewFacadeProvider provider) {
            // A null argument stops creation here with a NullPointerException, before any provider
            // exists. Without this check, a null BaseDeps would only show up later, when a
            // BaseDeps-backed provider is first asked for a value deep inside some session.
            dagger.internal.Preconditions.checkNotNull(deps);
            dagger.internal.Preconditions.checkNotNull(provider);
            // A new NetworkSdkModule per root means connectivity, the network observer, network
            // status and the serializer come from a module instance that no other root shares.
            return new SdkComponentImpl(new networkdi.NetworkSdkModule(), deps, provider);
        }
    }

    /**
     * Root scope, one per factory().create call. The provider fields are private, but the sibling
     * nested classes read them directly; for example, session wiring passes
     * sdkComponentImpl.contextProvider and scopesProvider into its factories. So these fields act
     * as the root's exported bindings and must all be assigned by initialize before the first
     * SessionComponentImpl is built.
     */
    private static final class SdkComponentImpl implements SdkComponent {
        /**
         * Raw provider, deliberately uncached. Each get() returns a new SessionComponentFactory
         * bound to this root, so every session it leads to shares the same root bindings.
         */
        private Provider sessionComponentFactoryProvider;
        private Provider sessionStoreProvider;
        private Provider sessionRegistryProvider;
        private Provider sessionManagerProvider;
        private Provider dispatchersProvider;
        /**
         * Shared with all lower levels: connectivity, key-value storage, preferences, user agent,
         * session analytics, device info, app info, bank app resolution and several payment
         * screens take it.
         */
        private Provider contextProvider;
        private Provider connectivityProvider;
        private Provider networkObserverProvider;
        private Provider scopesProvider;
        /**
         * The unwrapped factory is kept in its own field while keyValueStorageProvider holds the
         * cached wrapper. Only the cached one is handed to sessions.
         */
        private Provider keyValueStorageFactoryProvider;
        private Provider keyValueStorageProvider;
        private Provider metricaReporterProvider;
        private Provider rumReporterProvider;
        private Provider serializerProvider;
        private Provider metricaUidProviderProvider;
        /**
         * Every screen's view model delegate factory and the activity view model take this
         * provider, so store settings for all screens come from BaseDeps through this one object.
         */
        private Provider storeConfigProvider;
        private Provider networkStatusProvider;
        /**
         * Wraps the caller's WebViewFacadeProvider. Only the 3DS confirmation, payment web view
         * and external link screens consume it.
         */
        private Provider webViewFacadeProviderProvider;
        /**
         * Self-reference for the anonymous Provider in initialize, where a bare this would mean
         * the Provider object rather than the component.
         */
        private final SdkComponentImpl sdkComponentImpl = this;
        /**
         * Kept beyond initialize because getStartupRepository and the activity component's
         * getContext, getDispatchers and getStoreConfig read BaseDeps directly instead of going
         * through the provider fields.
         */
        private final BaseDeps baseDeps;

        /**
         * Builds the root bindings in dependency order. Many fields are assigned inside the
         * argument expression of the binding that needs them. Moving a statement above the
         * assignment of a provider it reads would pass a null provider into a factory, and that
         * failure would only surface on the first get().
         */
        private void initialize(networkdi.NetworkSdkModule networkSdkModule, BaseDeps deps,
                WebViewFacadeProvider provider) {
            // Uncached: the SessionManager receives a provider that makes a fresh
            // SessionComponentFactory on each get(). All such factories point back at this root
            // through sdkComponentImpl, so every session built from them reuses the root's cached
            // connectivity, storage and serializer.
            sessionComponentFactoryProvider = new Provider() {
                @Override
                public SessionComponent.Factory get() {
                    return new SessionComponentFactory(sdkComponentImpl);
                }
            };
            // The session registry is cached and built on one cached session store. All sessions
            // of this root are therefore recorded in the same store. The local alias only feeds
            // the registry into the next statement.
            Provider sessionRegistry = sessionRegistryProvider = dagger.internal.DoubleCheck.provider(
                    sessions.SessionRegistryFactory.create(sessionStoreProvider = dagger.internal.DoubleCheck.provider(
                            sessions.SessionStoreFactory.create())));
            // The cached SessionManager combines the session factory provider with the shared
            // registry. It is the only binding SdkComponent exposes, so it is the root's single
            // entry toward session components.
            sessionManagerProvider = dagger.internal.DoubleCheck.provider(
                    sessionmanager.SessionManagerFactory.create(sessionComponentFactoryProvider, sessionRegistry));
            // The BaseDeps-backed providers read their value from BaseDeps on every get(), not
            // once here. Whatever BaseDeps returns at that moment is used, and each value goes
            // through Preconditions.checkNotNullFromProvides.
            dispatchersProvider = new DispatchersProvider(deps);
            // The network observer needs connectivity and connectivity needs Context, so
            // contextProvider is assigned in the innermost expression first. Both connectivity and
            // the observer are cached, giving one of each per root. Every session's retry
            // interceptor and every activity view model receive that same observer.
            networkObserverProvider = dagger.internal.DoubleCheck.provider(networkdi.NetworkObserverFactory.create(networkSdkModule,
                    connectivityProvider = dagger.internal.DoubleCheck.provider(networkdi.ConnectivityFactory.create(networkSdkModule,
                            contextProvider = new ContextProvider(deps)))));
            // Scopes go to interactors, observers, analytics, remote config, navigators and the
            // combined payment processor across all levels.
            scopesProvider = new ScopesProvider(deps);
            // The storage factory needs Context, so this line must stay after contextProvider is
            // assigned. The cached wrapper gives one key-value storage per root, which the remote
            // config repository of every session receives.
            keyValueStorageProvider = dagger.internal.DoubleCheck.provider(
                    keyValueStorageFactoryProvider = storage.KeyValueStorageFactory.create(contextProvider));
            metricaReporterProvider = new MetricaReporterProvider(deps);
            rumReporterProvider = new RumReporterProvider(deps);
            // One serializer, built with SerializerConfig, is cached per root. It is shared by the
            // pay, trust and mob-payment clients, the three API wrappers and the new-card payment
            // processor of every session.
            serializerProvider = dagger.internal.DoubleCheck.provider(app.network.di.SerializerFactory.create(networkSdkModule,
                    json.SerializerConfigFactory.create()));
            metricaUidProviderProvider = new MetricaUidProviderProvider(deps);
            storeConfigProvider = new StoreConfigProvider(deps);
            // Built from the cached connectivity assigned a few lines up, so network status and
            // the network observer come from the same connectivity object. The activity view model
            // receives both.
            networkStatusProvider = dagger.internal.DoubleCheck.provider(
                    networkdi.NetworkStatusFactory.create(networkSdkModule, connectivityProvider));
            // InstanceFactory returns this exact object on every get(); the caller's provider is
            // not wrapped in any cache or copy.
            webViewFacadeProviderProvider = dagger.internal.InstanceFactory.create(provider);
        }

        /**
         * The raw provider fields force a cast. Because the provider is cached, every call on one
         * root returns the same SessionManager.
         */
        @Override
        public sessionmanager.SessionManager getSessionManager() {
            return (sessionmanager.SessionManager) sessionManagerProvider.get();
        }

        /**
         * The self-reference field is set by field initialisation and baseDeps is set next, so
         * both already hold their values when initialize hands sdkComponentImpl to the anonymous
         * session factory provider.
         */
        private SdkComponentImpl(networkdi.NetworkSdkModule networkSdkModule, BaseDeps deps,
                WebViewFacadeProvider provider) {
            baseDeps = deps;
            initialize(networkSdkModule, deps, provider);
        }

        /**
         * Supplies dispatchers to each use case and repository factory below that takes
         * dispatchersProvider. A null from BaseDeps raises NullPointerException at get() time, so
         * a root can be built successfully and still fail in the first session.
         */
        private static final class DispatchersProvider implements Provider {
            private final BaseDeps baseDeps;

            DispatchersProvider(BaseDeps baseDeps) {
                this.baseDeps = baseDeps;
            }

            @Override
            public CoroutineDispatchers get() {
                return (CoroutineDispatchers) dagger.internal.Preconditions.checkNotNullFromProvides(baseDeps.getDispatchers());
            }
        }

        /**
         * Consumers that are cached, such as connectivity, key-value storage and preferences, keep
         * the first Context they received. A later change in what BaseDeps returns does not reach
         * them.
         */
        private static final class ContextProvider implements Provider {
            private final BaseDeps baseDeps;

            ContextProvider(BaseDeps baseDeps) {
                this.baseDeps = baseDeps;
            }

            @Override
            public Context get() {
                return (Context) dagger.internal.Preconditions.checkNotNullFromProvides(baseDeps.getContext());
            }
        }

        /**
         * Holds only the BaseDeps reference, so the coroutine scopes object is owned by whoever
         * built BaseDeps; nothing in this graph creates or closes scopes.
         */
        private static final class ScopesProvider implements Provider {
            private final BaseDeps baseDeps;

            ScopesProvider(BaseDeps baseDeps) {
                this.baseDeps = baseDeps;
            }

            @Override
            public CoroutineScopes get() {
                return (CoroutineScopes) dagger.internal.Preconditions.checkNotNullFromProvides(baseDeps.getCoroutineScopes());
            }
        }

        /**
         * Within this graph only the session analytics implementation takes the Metrica reporter.
         */
        private static final class MetricaReporterProvider implements Provider {
            private final BaseDeps baseDeps;

            MetricaReporterProvider(BaseDeps baseDeps) {
                this.baseDeps = baseDeps;
            }

            @Override
            public MetricaReporter get() {
                return (MetricaReporter) dagger.internal.Preconditions.checkNotNullFromProvides(baseDeps.getMetricaReporter());
            }
        }

        /**
         * Two consumers in this graph: session analytics and the profile observer.
         */
        private static final class RumReporterProvider implements Provider {
            private final BaseDeps baseDeps;

            RumReporterProvider(BaseDeps baseDeps) {
                this.baseDeps = baseDeps;
            }

            @Override
            public RumReporter get() {
                return (RumReporter) dagger.internal.Preconditions.checkNotNullFromProvides(baseDeps.getRumReporter());
            }
        }

        /**
         * Only the profile observer takes this provider, together with the auth facade, RUM
         * reporter and profile interactor.
         */
        private static final class MetricaUidProviderProvider implements Provider {
            private final BaseDeps baseDeps;

            MetricaUidProviderProvider(BaseDeps baseDeps) {
                this.baseDeps = baseDeps;
            }

            @Override
            public MetricaUidProvider get() {
                return (MetricaUidProvider) dagger.internal.Preconditions.checkNotNullFromProvides(baseDeps.getMetricaUidProvider());
            }
        }

        /**
         * Store configuration for the MVI stores. Each view model delegate factory in the screen
         * components and the activity view model receive this provider rather than a value.
         */
        private static final class StoreConfigProvider implements Provider {
            private final BaseDeps baseDeps;

            StoreConfigProvider(BaseDeps baseDeps) {
                this.baseDeps = baseDeps;
            }

            @Override
            public StoreConfig get() {
                return (StoreConfig) dagger.internal.Preconditions.checkNotNullFromProvides(baseDeps.getStoreConfig());
            }
        }
    }

    /**
     * One instance per payment session, built from a PaymentSessionKey and a BaseConfig. Activity
     * and screen components read many of its provider fields directly. DoubleCheck-wrapped fields
     * give one object per session, so two sessions never share a cached interactor, store or HTTP
     * client. Raw factory fields such as the repository bindings build a new object on each get().
     */
    private static final class SessionComponentImpl implements SessionComponent {
        private Provider configProvider;
        private Provider environmentProvider;
        private Provider payBaseUrlProvider;
        private Provider httpConfigProvider;
        private Provider inMemoryTokenStorageProvider;
        private Provider preferencesProvider;
        private Provider preferencesTokenStorageProvider;
        private Provider tokenStorageProvider;
        private Provider authTokenStorageProvider;
        private Provider authRepositoryProvider;
        private Provider authFacadeProvider;
        private Provider authInterceptorProvider;
        private Provider sessionParamsProvider;
        private Provider paymentSessionHolderProvider;
        private Provider paymentSessionProvider;
        private Provider sessionInterceptorProvider;
        private Provider sessionStateSourceProvider;
        private Provider sessionStateProvider;
        private Provider sessionStateInterceptorProvider;
        private Provider userAgentInterceptorProvider;
        private Provider sessionConfigProvider;
        private Provider featureFlagsProvider;
        private Provider sessionAnalyticsImplProvider;
        private Provider sessionAnalyticsProvider;
        private Provider analyticsLoggerProvider;
        private Provider remoteConfigRepositoryFactoryProvider;
        private Provider remoteConfigRepositoryProvider;
        private Provider remoteConfigProvider;
        private Provider retryInterceptorProvider;
        private Provider authorizedOkHttpClientProvider;
        private Provider okHttpClientProvider;
        private Provider okHttpClientsProvider;
        private Provider payClientFactoryProvider;
        private Provider payClientProvider;
        private Provider trustBaseUrlProvider;
        private Provider trustClientFactoryProvider;
        private Provider trustClientProvider;
        private Provider mobPaymentBaseUrlProvider;
        private Provider mobPaymentClientFactoryProvider;
        private Provider mobPaymentClientProvider;
        private Provider apiClientsProvider;
        private Provider apiRegistryProvider;
        private Provider networkAnalyticsImplProvider;
        private Provider networkAnalyticsProvider;
        private Provider yPayApiImplProvider;
        private Provider yPayApiProvider;
        private Provider sessionKeyProvider;
        private Provider sessionDataProvider;
        private Provider deviceInfoProvider;
        private Provider profileRepositoryImplProvider;
        private Provider profileRepositoryProvider;
        private Provider profileInteractorProvider;
        private Provider profileObserverProvider;
        private Provider cardsRepositoryImplProvider;
        private Provider cardsRepositoryProvider;
        private Provider cardsInteractorProvider;
        private Provider cardsObserverProvider;
        private Provider paymentOptionsRepositoryImplProvider;
        private Provider paymentOptionsRepositoryProvider;
        private Provider paymentOptionsInteractorProvider;
        private Provider paymentOptionsObserverProvider;
        private Provider checkoutStateStoreProvider;
        private Provider checkoutEventsStoreProvider;
        private Provider checkoutMapperProvider;
        private Provider checkoutRepositoryImplProvider;
        private Provider checkoutRepositoryProvider;
        private Provider cartRepositoryImplProvider;
        private Provider cartRepositoryProvider;
        private Provider cartInteractorProvider;
        private Provider checkoutInteractorProvider;
        private Provider checkoutObserverProvider;
        private Provider syncPaymentMethodsUseCaseProvider;
        private Provider defaultCardStoreProvider;
        private Provider defaultCardUseCaseProvider;
        private Provider sortPaymentMethodsUseCaseProvider;
        private Provider filterPaymentMethodsUseCaseProvider;
        private Provider preparePaymentMethodsUseCaseProvider;
        private Provider paymentOptionsStoreProvider;
        private Provider paymentMethodsObserverProvider;
        private Provider banksStoreProvider;
        private Provider banksRepositoryImplProvider;
        private Provider banksRepositoryProvider;
        private Provider banksObserverProvider;
        private Provider lifecycleObserversProvider;
        private Provider compositeLifecycleObserverProvider;
        private Provider safeLifecycleObserverProvider;
        private Provider sessionLifecycleObserverProvider;
        private Provider sessionStartRepositoryImplProvider;
        private Provider sessionStartRepositoryProvider;
        private Provider sessionStartInteractorFactoryProvider;
        private Provider sessionStartInteractorProvider;
        private Provider paymentStateStoreProvider;
        private Provider paymentStateUseCaseProvider;
        private Provider paymentContextProvider;
        private Provider priceMapperProvider;
        private Provider orderMapperProvider;
        private Provider paymentDetailsMapperProvider;
        private Provider paymentRequestMapperProvider;
        private Provider paymentRepositoryImplProvider;
        private Provider paymentRepositoryProvider;
        private Provider paymentInteractorProvider;
        private Provider threeDsRepositoryImplProvider;
        private Provider threeDsRepositoryProvider;
        private Provider paymentStatusPollerImplProvider;
        private Provider paymentStatusPollerProvider;
        private Provider challengeStateStoreProvider;
        private Provider challengeHandlerImplProvider;
        private Provider challengeHandlerProvider;
        private Provider cardPaymentProcessorProvider;
        private Provider newCardPaymentProcessorProvider;
        private Provider splitPaymentProcessorProvider;
        private Provider sbpPaymentProcessorProvider;
        private Provider creditPaymentProcessorProvider;
        private Provider paymentProcessorImplProvider;
        private Provider paymentProcessorProvider;
        private Provider closeEventReporterProvider;
        private Provider trustApiImplProvider;
        private Provider trustApiProvider;
        private Provider cardAttachRepositoryImplProvider;
        private Provider cardAttachRepositoryProvider;
        private Provider mobPaymentApiImplProvider;
        private Provider mobPaymentApiProvider;
        private Provider cardTokenizerImplProvider;
        private Provider cardTokenizerProvider;
        private Provider cardValidatorImplProvider;
        private Provider cardValidatorProvider;
        private Provider tokenizationConfigProvider;
        private Provider linkedCardsRepositoryImplProvider;
        private Provider linkedCardsRepositoryProvider;
        private Provider smsCodeRepositoryImplProvider;
        private Provider smsCodeRepositoryProvider;
        private Provider smsCodeVerifyRepositoryImplProvider;
        private Provider smsCodeVerifyRepositoryProvider;
        private Provider pushCodeRepositoryImplProvider;
        private Provider pushCodeRepositoryProvider;
        private Provider pushCodeVerifyRepositoryImplProvider;
        private Provider pushCodeVerifyRepositoryProvider;
        private Provider serverErrorStoreProvider;
        private final SessionComponentImpl sessionComponentImpl = this;
        /**
         * Root reference used both in initialize and in getStartupRepository, and passed on to
         * every activity component this session creates.
         */
        private final SdkComponentImpl sdkComponentImpl;
        /**
         * Kept as a field because authFacade() calls the module method after initialize has
         * returned.
         */
        private final authdi.AuthModule authModule;

        /**
         * Builds a new IAuthFacade on every call through the module's provide method, over the
         * session's single cached AuthRepository. Callers get distinct facade objects that sit on
         * the same repository, and through it the same token storage.
         */
        private IAuthFacade authFacade() {
            return app.di.auth.AuthFacadeFactory.provideAuthFacade(authModule,
                    (authdata.AuthRepository) authRepositoryProvider.get());
        }

        /**
         * First half of session wiring. It builds everything from configuration through the
         * payment repository. initialize2 reads fields set here, including
         * paymentRepositoryProvider, yPayApiProvider, apiRegistryProvider, authFacadeProvider and
         * sessionAnalyticsProvider, so the constructor must call initialize before initialize2.
         */
        private void initialize(networkdi.NetworkSessionModule networkSessionModule, authdi.AuthModule authModule,
                PaymentSessionKey key, BaseConfig config) {
            // BaseConfig enters through InstanceFactory. The environment is derived from it once
            // and cached, and the pay base URL is derived from the environment. The same
            // environment feeds HTTP config, preferences, the trust and mob-payment base URLs,
            // tokenization config and app info, so one BaseConfig fixes all of these for the whole
            // session.
            payBaseUrlProvider = dagger.internal.DoubleCheck.provider(networkdi.PayBaseUrlFactory.create(networkSessionModule,
                    environmentProvider = dagger.internal.DoubleCheck.provider(
                            com.yandex.pay.inapps.di.session.EnvironmentFactory.create(
                                    configProvider = dagger.internal.InstanceFactory.create(config)))));
            // One cached HTTP config per session, derived from the environment and passed to both
            // OkHttp clients.
            httpConfigProvider = dagger.internal.DoubleCheck.provider(
                    networkdi.HttpConfigFactory.create(networkSessionModule, environmentProvider));
            // The in-memory token store is cached, so tokens kept there live exactly as long as
            // this session component.
            inMemoryTokenStorageProvider = dagger.internal.DoubleCheck.provider(authdata.InMemoryTokenStorageFactory.create());
            // Preferences are cached and built from Context and environment; the preference-backed
            // token storage sits on them. Saved profile and settings preference use cases read the
            // same preferences object.
            Provider preferencesTokenStorage = preferencesTokenStorageProvider = dagger.internal.DoubleCheck.provider(
                    authdata.PreferencesTokenStorageFactory.create(preferencesProvider = dagger.internal.DoubleCheck.provider(
                            com.yandex.pay.inapps.di.session.PreferencesFactory.create(sdkComponentImpl.contextProvider,
                                    environmentProvider))));
            // Read from the inside out: in-memory plus preference token storage form a cached
            // TokenStorage. That feeds the auth module's token storage binding, then the cached
            // AuthRepository, then the uncached auth facade binding, and finally the auth
            // interceptor. Because the facade binding is uncached, each consumer asking for it
            // gets its own facade over the one repository.
            authInterceptorProvider = interceptors.AuthInterceptorFactory.create(
                    authFacadeProvider = app.di.auth.AuthFacadeFactory.create(authModule,
                            authRepositoryProvider = dagger.internal.DoubleCheck.provider(authdata.AuthRepositoryFactory.create(
                                    authTokenStorageProvider = authdi.AuthTokenStorageFactory.create(authModule,
                                            tokenStorageProvider = dagger.internal.DoubleCheck.provider(
                                                    authdata.TokenStorageFactory.create(inMemoryTokenStorageProvider,
                                                            preferencesTokenStorage)))))));
            // Session params are cached and built from BaseConfig. An uncached holder wraps them
            // and yields the cached payment session. The session interceptor built from it is
            // attached to both HTTP clients, and the same payment session feeds analytics,
            // SessionConfig and several screens.
            sessionInterceptorProvider = interceptors.SessionInterceptorFactory.create(
                    paymentSessionProvider = dagger.internal.DoubleCheck.provider(
                            com.yandex.pay.inapps.di.session.PaymentSessionFactory.create(
                                    paymentSessionHolderProvider = paymentsession.PaymentSessionHolderFactory.create(
                                            sessionParamsProvider = dagger.internal.DoubleCheck.provider(
                                                    com.yandex.pay.inapps.di.session.SessionParamsFactory.create(
                                                            configProvider))))));
            // Session state is cached and derived from the payment session through an uncached
            // source. The state interceptor goes into both HTTP clients, and the same state object
            // reaches analytics, the session closer and the wizard settings screen.
            sessionStateInterceptorProvider = interceptors.SessionStateInterceptorFactory.create(
                    sessionStateProvider = dagger.internal.DoubleCheck.provider(
                            com.yandex.pay.inapps.di.session.SessionStateFactory.create(
                                    sessionStateSourceProvider = sessionstate.SessionStateSourceFactory.create(
                                            paymentSessionProvider))));
            // Uncached, built from the root's Context. Each cached OkHttp client therefore keeps
            // the user agent interceptor it got on first build.
            userAgentInterceptorProvider = interceptors.UserAgentInterceptorFactory.create(
                    sdkComponentImpl.contextProvider);
            // SessionConfig is cached per session and combines BaseConfig with the payment
            // session. Feature flags derive from it and feed remote config below. getSessionConfig
            // and the payment web view read this same SessionConfig instance.
            featureFlagsProvider = dagger.internal.DoubleCheck.provider(com.yandex.pay.inapps.di.session.FeatureFlagsFactory.create(
                    sessionConfigProvider = dagger.internal.DoubleCheck.provider(
                            com.yandex.pay.inapps.di.session.SessionConfigFactory.create(configProvider,
                                    paymentSessionProvider))));
            // Session analytics needs session params, Context, the Metrica and RUM reporters, the
            // payment session, session state and scopes, so all of those must already be wired
            // above. The cached impl sits inside a cached binding that processors, observers and
            // view models across this file receive. The analytics logger is derived from it for
            // remote config.
            analyticsLoggerProvider = dagger.internal.DoubleCheck.provider(
                    com.yandex.pay.inapps.di.session.AnalyticsLoggerFactory.create(
                            sessionAnalyticsProvider = dagger.internal.DoubleCheck.provider(
                                    sessionAnalyticsImplProvider = sessionanalytics.SessionAnalyticsImplFactory.create(
                                            sessionParamsProvider, sdkComponentImpl.contextProvider,
                                            sdkComponentImpl.metricaReporterProvider, paymentSessionProvider,
                                            sessionStateProvider, sdkComponentImpl.rumReporterProvider,
                                            sdkComponentImpl.scopesProvider))));
            // Remote config reads feature flags, stores through the root's key-value storage and
            // logs through the analytics logger. The repository is cached separately from the
            // derived remote config because the payment web view takes the repository itself,
            // while the retry interceptor takes the derived value.
            remoteConfigProvider = dagger.internal.DoubleCheck.provider(com.yandex.pay.inapps.di.session.RemoteConfigFactory.create(
                    remoteConfigRepositoryProvider = dagger.internal.DoubleCheck.provider(
                            remoteConfigRepositoryFactoryProvider = remoteconfig.RemoteConfigRepositoryFactory.create(
                                    featureFlagsProvider, sdkComponentImpl.scopesProvider,
                                    sdkComponentImpl.keyValueStorageProvider, analyticsLoggerProvider))));
            // The cast only gives the concrete factory type to the authorized client call below.
            // retryInterceptor and retryInterceptorProvider are the same object, so both clients
            // get their retry interceptor from one factory that uses the root's network observer
            // and session remote config.
            interceptors.RetryInterceptorFactory retryInterceptor = (interceptors.RetryInterceptorFactory) (
                    retryInterceptorProvider = interceptors.RetryInterceptorFactory.create(
                            sdkComponentImpl.networkObserverProvider, remoteConfigProvider));
            // The authorized client is the only one built with the auth interceptor. Both clients
            // share HTTP config and the session, session-state, user-agent and retry interceptors,
            // and each client is cached per session.
            authorizedOkHttpClientProvider = dagger.internal.DoubleCheck.provider(networkdi.AuthorizedOkHttpClientFactory.create(
                    networkSessionModule, httpConfigProvider, authInterceptorProvider, sessionInterceptorProvider,
                    sessionStateInterceptorProvider, userAgentInterceptorProvider, retryInterceptor));
            // The plain client carries no auth interceptor, so requests sent through it go without
            // whatever the auth interceptor adds.
            okHttpClientProvider = dagger.internal.DoubleCheck.provider(app.network.di.OkHttpClientFactory.create(networkSessionModule,
                    httpConfigProvider, sessionInterceptorProvider, sessionStateInterceptorProvider,
                    userAgentInterceptorProvider, retryInterceptorProvider));
            // Clients are keyed by OkHttpClientKey.Type: YES maps to the authorized client and NO
            // to the plain one. The map holds providers, so a client is built only when a consumer
            // calls get() on its entry. The cast lets the pay client factory take the concrete map
            // type.
            dagger.internal.MapProviderFactory okHttpClients = (dagger.internal.MapProviderFactory) (okHttpClientsProvider = dagger.internal.MapProviderFactory
                    .builder(2).put(OkHttpClientKey.Type.YES, authorizedOkHttpClientProvider)
                    .put(OkHttpClientKey.Type.NO, okHttpClientProvider).build());
            // The pay client uses the pay base URL. Its binding is not cached here, so each get()
            // passes through PayClientFactory again with the same cached URL, client map and
            // serializer.
            payClientProvider = networkdi.PayClientBindingFactory.create(networkSessionModule,
                    payClientFactoryProvider = payapi.PayClientFactory.create(payBaseUrlProvider, okHttpClients,
                            sdkComponentImpl.serializerProvider));
            // The trust client follows the same pattern with its own cached base URL derived from
            // the environment. Like the pay client, its binding is uncached.
            trustClientProvider = networkdi.TrustClientBindingFactory.create(networkSessionModule,
                    trustClientFactoryProvider = app.network.di.TrustClientFactory.create(
                            trustBaseUrlProvider = dagger.internal.DoubleCheck.provider(
                                    networkdi.TrustBaseUrlFactory.create(networkSessionModule, environmentProvider)),
                            okHttpClientsProvider, sdkComponentImpl.serializerProvider));
            // Unlike the pay and trust clients, the mob-payment client binding is cached, so one
            // instance serves the session. Its base URL is also cached and derived from the
            // environment.
            mobPaymentClientProvider = dagger.internal.DoubleCheck.provider(networkdi.MobPaymentClientBindingFactory.create(
                    networkSessionModule, mobPaymentClientFactoryProvider = mobpaymentapi.MobPaymentClientFactory.create(
                            mobPaymentBaseUrlProvider = dagger.internal.DoubleCheck.provider(
                                    networkdi.MobPaymentBaseUrlFactory.create(networkSessionModule,
                                            environmentProvider)),
                            okHttpClientsProvider, sdkComponentImpl.serializerProvider)));
            // Clients are keyed by ApiType with three entries: Pay, Trust and MobPayment. The
            // registry combines this map with dispatchers and the auth facade binding. The
            // registry binding is uncached, so YPayApi, TrustApi and MobPaymentApi each get a
            // registry object of their own over the same client providers.
            apiClientsProvider = dagger.internal.MapProviderFactory.builder(3).put(apiregistry.ApiType.Pay, payClientProvider)
                    .put(apiregistry.ApiType.Trust, trustClientProvider)
                    .put(apiregistry.ApiType.MobPayment, mobPaymentClientProvider).build();
            apiRegistryProvider = apiregistry.ApiRegistryFactory.create(sdkComponentImpl.dispatchersProvider,
                    apiClientsProvider, authFacadeProvider);
            // Network analytics reports through session analytics and is cached. The local alias
            // hands it to YPayApi; TrustApi and MobPaymentApi reach the same instance through
            // networkAnalyticsProvider.
            Provider networkAnalytics = networkAnalyticsProvider = dagger.internal.DoubleCheck.provider(
                    networkdi.NetworkAnalyticsBindingFactory.create(networkSessionModule,
                            networkAnalyticsImplProvider = analytics.NetworkAnalyticsFactory.create(
                                    sessionAnalyticsProvider)));
            // YPayApi is cached per session. The profile, cards, payment options, checkout, cart,
            // banks, session start, payment, 3DS, status poller, challenge, linked cards and code
            // repositories all call it, as do the startup, merchant and web view use cases.
            yPayApiProvider = dagger.internal.DoubleCheck.provider(app.network.di.YPayApiFactory.create(networkSessionModule,
                    yPayApiImplProvider = payapi.YPayApiImplFactory.create(apiRegistryProvider, networkAnalytics,
                            sdkComponentImpl.serializerProvider)));
            // SessionData is cached and combines the PaymentSessionKey passed to the session
            // factory with BaseConfig. getSessionData returns this instance.
            sessionDataProvider = dagger.internal.DoubleCheck.provider(sessiondata.SessionDataFactory.create(
                    sessionKeyProvider = dagger.internal.InstanceFactory.create(key), configProvider));
            // Device info is uncached and goes only to the profile repository.
            deviceInfoProvider = deviceinfo.DeviceInfoFactory.create(sdkComponentImpl.contextProvider,
                    sdkComponentImpl.dispatchersProvider);
            // Pattern used for the repositories below: an uncached Impl factory inside an uncached
            // Provide...Repository binding. The cached object is the interactor or observer that
            // holds the repository. The profile repository reads through YPayApi and includes
            // device info.
            profileRepositoryProvider = com.yandex.pay.inapps.base.network.di.ProvideProfileRepositoryFactory.create(
                    profileRepositoryImplProvider = userdata.ProfileRepositoryImplFactory.create(
                            sdkComponentImpl.dispatchersProvider, yPayApiProvider, deviceInfoProvider));
            // The cached profile interactor is shared within the session by the profile observer,
            // payment context, splash, payment, success, loading and new-card screens and the
            // payment loading use case.
            profileInteractorProvider = dagger.internal.DoubleCheck.provider(profile.ProfileInteractorFactory.create(
                    sdkComponentImpl.scopesProvider, profileRepositoryProvider));
            // The profile observer combines Metrica UID, the auth facade, the RUM reporter and the
            // profile interactor. It is one of the six lifecycle observers collected further down.
            profileObserverProvider = dagger.internal.DoubleCheck.provider(observers.ProfileObserverFactory.create(
                    sdkComponentImpl.metricaUidProviderProvider, authFacadeProvider,
                    sdkComponentImpl.rumReporterProvider, profileInteractorProvider));
            // Cards responses pass through CardMapper. CardMapperFactory.create() is called again
            // for linked cards, so the two repositories get separate mapper bindings.
            cardsRepositoryProvider = com.yandex.pay.inapps.base.network.di.ProvideCardsRepositoryFactory.create(
                    cardsRepositoryImplProvider = userdata.CardsRepositoryImplFactory.create(
                            sdkComponentImpl.dispatchersProvider, CardMapperFactory.create(), yPayApiProvider));
            // The cards interactor is assigned inline and cached. The cards observer, payment
            // methods observer, payment context, splash and inapps screens and the linked-card use
            // cases all receive the same instance.
            cardsObserverProvider = dagger.internal.DoubleCheck.provider(observers.CardsObserverFactory.create(
                    cardsInteractorProvider = dagger.internal.DoubleCheck.provider(cards.CardsInteractorFactory.create(
                            sdkComponentImpl.scopesProvider, cardsRepositoryProvider)), authFacadeProvider));
            // Payment options follow the repository pattern, with their own mapper and YPayApi.
            paymentOptionsRepositoryProvider = com.yandex.pay.inapps.base.network.di
                    .ProvidePaymentOptionsRepositoryFactory.create(
                            paymentOptionsRepositoryImplProvider = paymentoptionsdata.PaymentOptionsRepositoryImplFactory
                                    .create(sdkComponentImpl.dispatchersProvider, PaymentOptionsMapperFactory.create(),
                                            yPayApiProvider));
            // The interactor is cached and reaches only this observer, which also takes the auth
            // facade.
            paymentOptionsObserverProvider = dagger.internal.DoubleCheck.provider(observers.PaymentOptionsObserverFactory.create(
                    paymentOptionsInteractorProvider = dagger.internal.DoubleCheck.provider(
                            paymentoptions.PaymentOptionsInteractorFactory.create(sdkComponentImpl.scopesProvider,
                                    paymentOptionsRepositoryProvider)), authFacadeProvider));
            // Cached per session. Within this graph only the checkout observer receives this store
            // and the events store on the next line.
            checkoutStateStoreProvider = dagger.internal.DoubleCheck.provider(checkoutstate.CheckoutStateStoreFactory.create());
            checkoutEventsStoreProvider = dagger.internal.DoubleCheck.provider(checkoutstate.CheckoutEventsStoreFactory.create());
            // Uncached, combining item and total mappers. Each checkout repository built from it
            // gets its own mapper.
            checkoutMapperProvider = mappers.CheckoutMapperFactory.create(mappers.CheckoutItemMapperFactory.create(),
                    CheckoutTotalMapperFactory.create());
            checkoutRepositoryProvider = com.yandex.pay.inapps.base.network.di.ProvideCheckoutRepositoryFactory.create(
                    checkoutRepositoryImplProvider = checkoutdata.CheckoutRepositoryImplFactory.create(
                            sdkComponentImpl.dispatchersProvider, checkoutMapperProvider, yPayApiProvider));
            // The cart repository uses CartMapper and YPayApi, following the same uncached
            // repository pattern.
            cartRepositoryProvider = com.yandex.pay.inapps.base.network.di.ProvideCartRepositoryFactory.create(
                    cartRepositoryImplProvider = checkoutdata.CartRepositoryImplFactory.create(
                            sdkComponentImpl.dispatchersProvider, mappers.CartMapperFactory.create(), yPayApiProvider));
            // The cart interactor is cached and shared by the checkout interactor and the banks
            // observer, so both work with one cart object. Cart wiring must precede both of them.
            cartInteractorProvider = dagger.internal.DoubleCheck.provider(checkout.CartInteractorFactory.create(
                    sdkComponentImpl.scopesProvider, cartRepositoryProvider));
            // The checkout interactor is cached and depends on the cart interactor. The card and
            // split processors and the splash, inapps payment and success screens receive this
            // same instance.
            checkoutInteractorProvider = dagger.internal.DoubleCheck.provider(checkout.CheckoutInteractorFactory.create(
                    sdkComponentImpl.scopesProvider, checkoutRepositoryProvider, cartInteractorProvider));
            // The checkout observer ties checkout state, events and the interactor to the auth
            // facade and scopes. It is one of the six lifecycle observers.
            checkoutObserverProvider = dagger.internal.DoubleCheck.provider(lifecycle.CheckoutObserverFactory.create(
                    sdkComponentImpl.scopesProvider, authFacadeProvider, checkoutStateStoreProvider,
                    checkoutEventsStoreProvider, checkoutInteractorProvider));
            // Sync, sort, filter and prepare use cases are all uncached and need only dispatchers.
            // Prepare combines sort and filter.
            syncPaymentMethodsUseCaseProvider = paymentmethods.SyncPaymentMethodsUseCaseFactory.create(
                    sdkComponentImpl.dispatchersProvider);
            // The default card store is cached, while DefaultCardUseCase is uncached. The payment
            // methods observer and the user settings screen each get their own use case, but both
            // use cases work on this one store.
            defaultCardStoreProvider = dagger.internal.DoubleCheck.provider(defaultcard.DefaultCardStoreFactory.create());
            defaultCardUseCaseProvider = cardselection.DefaultCardUseCaseFactory.create(
                    sdkComponentImpl.dispatchersProvider, defaultCardStoreProvider);
            sortPaymentMethodsUseCaseProvider = paymentmethods.SortPaymentMethodsUseCaseFactory.create(
                    sdkComponentImpl.dispatchersProvider);
            filterPaymentMethodsUseCaseProvider = paymentmethods.FilterPaymentMethodsUseCaseFactory.create(
                    sdkComponentImpl.dispatchersProvider);
            preparePaymentMethodsUseCaseProvider = paymentmethods.PreparePaymentMethodsUseCaseFactory.create(
                    sdkComponentImpl.dispatchersProvider, sortPaymentMethodsUseCaseProvider,
                    filterPaymentMethodsUseCaseProvider);
            // The payment options store is cached and shared by the payment methods observer and
            // the user settings GetPaymentOptionsUseCase. The local alias feeds it to the
            // observer.
            Provider paymentOptionsStore = paymentOptionsStoreProvider = dagger.internal.DoubleCheck.provider(
                    paymentoptions.PaymentOptionsStoreFactory.create());
            // The payment methods observer gathers sync, default card, cards interactor, prepare,
            // store and auth facade. It is the fifth lifecycle observer.
            paymentMethodsObserverProvider = dagger.internal.DoubleCheck.provider(lifecycle.PaymentMethodsObserverFactory.create(
                    syncPaymentMethodsUseCaseProvider, defaultCardUseCaseProvider, cardsInteractorProvider,
                    preparePaymentMethodsUseCaseProvider, paymentOptionsStore, authFacadeProvider));
            // The banks store is cached and shared by the banks observer, the inapps payment
            // screen and the bank selection screen.
            banksStoreProvider = dagger.internal.DoubleCheck.provider(banks.BanksStoreFactory.create());
            banksRepositoryProvider = com.yandex.pay.inapps.base.network.di.ProvideBanksRepositoryFactory.create(
                    banksRepositoryImplProvider = banksdata.BanksRepositoryImplFactory.create(
                            sdkComponentImpl.dispatchersProvider, yPayApiProvider));
            // The banks observer combines scopes, store, repository, cart interactor, auth facade
            // and analytics. It is the sixth lifecycle observer, and the bank selection screen
            // also takes it directly.
            banksObserverProvider = dagger.internal.DoubleCheck.provider(lifecycle.BanksObserverFactory.create(
                    sdkComponentImpl.scopesProvider, banksStoreProvider, banksRepositoryProvider,
                    cartInteractorProvider, authFacadeProvider, sessionAnalyticsProvider));
            // Collects six observers: profile, cards, payment options, checkout, payment methods
            // and banks. builder(6, 0) means six single-element contributions and no collection
            // contributions. Each get() asks every observer provider, and since all six are
            // cached, the same six instances come back every time.
            lifecycleObserversProvider = dagger.internal.SetFactory.builder(6, 0).addProvider(profileObserverProvider)
                    .addProvider(cardsObserverProvider).addProvider(paymentOptionsObserverProvider)
                    .addProvider(checkoutObserverProvider).addProvider(paymentMethodsObserverProvider)
                    .addProvider(banksObserverProvider).build();
            // The composite observer fans out to the set using root scopes, and
            // SessionLifecycleObserver wraps the composite. Both are cached, so one composite and
            // one wrapper exist per session.
            Provider safeLifecycleObserver = safeLifecycleObserverProvider = dagger.internal.DoubleCheck.provider(
                    observerwrappers.SafeLifecycleObserverFactory.create(
                            compositeLifecycleObserverProvider = dagger.internal.DoubleCheck.provider(
                                    lifecycle.CompositeLifecycleObserverFactory.create(
                                            sdkComponentImpl.scopesProvider, lifecycleObserversProvider))));
            // TrackedLifecycleObserver wraps that wrapper with session analytics.
            // getSessionLifecycleObserver returns this outermost object, so callers of the session
            // component receive the tracked, wrapped chain rather than the composite.
            sessionLifecycleObserverProvider = dagger.internal.DoubleCheck.provider(
                    sessiontracking.TrackedLifecycleObserverFactory.create(sessionAnalyticsProvider,
                            safeLifecycleObserver));
            // Session start wiring: an uncached repository impl over YPayApi, the uncached
            // repository binding, and then an interactor that also takes BaseConfig and is cached
            // per session.
            sessionStartInteractorProvider = dagger.internal.DoubleCheck.provider(
                    sessionStartInteractorFactoryProvider = sessionstart.SessionStartInteractorFactory.create(
                            sessionStartRepositoryProvider = com.yandex.pay.inapps.base.network.di
                                    .ProvideSessionStartRepositoryFactory.create(
                                            sessionStartRepositoryImplProvider = sessionstartdata
                                                    .SessionStartRepositoryImplFactory.create(
                                                            sdkComponentImpl.dispatchersProvider, yPayApiProvider)),
                            configProvider));
            // The payment state store is cached, while the use case over it is uncached. All five
            // processors get a use case, so they share one store through separate use case
            // objects.
            paymentStateStoreProvider = dagger.internal.DoubleCheck.provider(paymentstate.PaymentStateStoreFactory.create());
            paymentStateUseCaseProvider = paymentstatus.PaymentStateUseCaseFactory.create(
                    sdkComponentImpl.dispatchersProvider, paymentStateStoreProvider);
            // Payment context is uncached and built from the profile and cards interactors, so
            // each processor gets its own context object over shared interactors.
            paymentContextProvider = paymentcontext.PaymentContextFactory.create(sdkComponentImpl.dispatchersProvider,
                    profileInteractorProvider, cardsInteractorProvider);
            // Price mapper = amount + currency, and the order mapper adds merchant and shipping.
            // All mappers in this chain are uncached, so each payment repository build gets a
            // fresh mapper tree.
            priceMapperProvider = mappers.PriceMapperFactory.create(AmountMapperFactory.create(),
                    CurrencyMapperFactory.create());
            orderMapperProvider = OrderMapperFactory.create(MerchantMapperFactory.create(), priceMapperProvider,
                    mappers.ShippingMapperFactory.create());
            // Payment details combine method, billing contact and order mappers. The request
            // mapper adds client info, a second billing contact mapper, 3DS and split plan
            // mappers.
            paymentRequestMapperProvider = mappers.PaymentRequestMapperFactory.create(
                    paymentDetailsMapperProvider = mappers.PaymentDetailsMapperFactory.create(
                            mappers.PaymentMethodMapperFactory.create(), mappers.BillingContactMapperFactory.create(),
                            orderMapperProvider),
                    mappers.ClientInfoMapperFactory.create(), mappers.BillingContactMapperFactory.create(),
                    mappers.ThreeDsMapperFactory.create(), mappers.SplitPlanMapperFactory.create());
            // The payment repository maps requests, results, statuses and errors around YPayApi.
            // It is the last field initialize sets, and initialize2 starts from it.
            paymentRepositoryProvider = com.yandex.pay.inapps.base.network.di.ProvidePaymentRepositoryFactory.create(
                    paymentRepositoryImplProvider = paymentdata.PaymentRepositoryImplFactory.create(
                            sdkComponentImpl.dispatchersProvider, yPayApiProvider, paymentRequestMapperProvider,
                            PaymentResultMapperFactory.create(), PaymentStatusMapperFactory.create(),
                            mappers.PaymentErrorMapperFactory.create()));
        }

        /**
         * Second half of session wiring. It reads fields that initialize has already assigned, so
         * swapping the two calls in the constructor would pass null providers into the payment
         * interactor, processors and API wrappers.
         */
        private void initialize2(networkdi.NetworkSessionModule networkSessionModule, authdi.AuthModule authModule,
                PaymentSessionKey key, BaseConfig config) {
            // The payment interactor is cached and shared by all five processors, the splash
            // start-payment use case, the code challenge interactor and the splash and inapps
            // screens.
            paymentInteractorProvider = dagger.internal.DoubleCheck.provider(com.yandex.pay.inapps.di.session.PaymentInteractorFactory.create(
                    sdkComponentImpl.scopesProvider, paymentRepositoryProvider));
            // Only the card, new-card and split processors receive the 3DS repository.
            threeDsRepositoryProvider = com.yandex.pay.inapps.base.network.di.ProvideThreeDsRepositoryFactory.create(
                    threeDsRepositoryImplProvider = threedsdata.ThreeDsRepositoryImplFactory.create(
                            sdkComponentImpl.dispatchersProvider, yPayApiProvider));
            // The status poller is cached per session and given to all five processors.
            paymentStatusPollerProvider = dagger.internal.DoubleCheck.provider(
                    com.yandex.pay.inapps.di.session.PaymentStatusPollerFactory.create(
                            paymentStatusPollerImplProvider = paymentflowdata.PaymentStatusPollerImplFactory.create(
                                    sdkComponentImpl.dispatchersProvider, yPayApiProvider)));
            // The challenge state store is cached and shared by the challenge handler and the TFA
            // code challenge screen, so both work on one store.
            challengeStateStoreProvider = dagger.internal.DoubleCheck.provider(challengestate.ChallengeStateStoreFactory.create());
            // The challenge handler is cached. The local alias reaches the card processor, and the
            // other four take challengeHandlerProvider, which is the same object.
            Provider challengeHandler = challengeHandlerProvider = dagger.internal.DoubleCheck.provider(
                    com.yandex.pay.inapps.di.session.ChallengeHandlerFactory.create(
                            challengeHandlerImplProvider = paymentflowdata.ChallengeHandlerImplFactory.create(
                                    sdkComponentImpl.dispatchersProvider, yPayApiProvider, sessionAnalyticsProvider,
                                    challengeStateStoreProvider)));
            // All five processors take config, payment state use case, auth facade, payment
            // context, payment interactor, status poller, challenge handler and analytics. Card,
            // new-card and split also take the 3DS repository, and card and split take the
            // checkout interactor. Only new-card takes the serializer, and SBP and credit take
            // neither 3DS nor checkout. Each processor is cached.
            cardPaymentProcessorProvider = dagger.internal.DoubleCheck.provider(processors.CardPaymentProcessorFactory.create(
                    configProvider, paymentStateUseCaseProvider, authFacadeProvider, paymentContextProvider,
                    paymentInteractorProvider, threeDsRepositoryProvider, paymentStatusPollerProvider, challengeHandler,
                    sessionAnalyticsProvider, checkoutInteractorProvider));
            newCardPaymentProcessorProvider = dagger.internal.DoubleCheck.provider(processors.NewCardPaymentProcessorFactory.create(
                    configProvider, paymentStateUseCaseProvider, authFacadeProvider, paymentContextProvider,
                    paymentInteractorProvider, threeDsRepositoryProvider, paymentStatusPollerProvider,
                    challengeHandlerProvider, sdkComponentImpl.serializerProvider, sessionAnalyticsProvider));
            splitPaymentProcessorProvider = dagger.internal.DoubleCheck.provider(processors.SplitPaymentProcessorFactory.create(
                    configProvider, paymentStateUseCaseProvider, authFacadeProvider, paymentContextProvider,
                    paymentInteractorProvider, threeDsRepositoryProvider, paymentStatusPollerProvider,
                    challengeHandlerProvider, sessionAnalyticsProvider, checkoutInteractorProvider));
            sbpPaymentProcessorProvider = dagger.internal.DoubleCheck.provider(processors.SbpPaymentProcessorFactory.create(
                    configProvider, paymentStateUseCaseProvider, authFacadeProvider, paymentContextProvider,
                    paymentInteractorProvider, paymentStatusPollerProvider, challengeHandlerProvider,
                    sessionAnalyticsProvider));
            // The credit processor is cached, and the local alias feeds it to the combining
            // processor below.
            Provider creditPaymentProcessor = creditPaymentProcessorProvider = dagger.internal.DoubleCheck.provider(
                    processors.CreditPaymentProcessorFactory.create(configProvider, paymentStateUseCaseProvider,
                            authFacadeProvider, paymentContextProvider, paymentInteractorProvider,
                            paymentStatusPollerProvider, challengeHandlerProvider, sessionAnalyticsProvider));
            // PaymentProcessorImpl receives all five processors plus analytics and scopes. Both it
            // and its binding are cached, so the activity view model, the payment flow coordinator
            // and the payment screens that take a processor share one per session.
            paymentProcessorProvider = dagger.internal.DoubleCheck.provider(
                    com.yandex.pay.inapps.di.session.PaymentProcessorFactory.create(
                            paymentProcessorImplProvider = dagger.internal.DoubleCheck.provider(
                                    processing.PaymentProcessorImplFactory.create(sessionAnalyticsProvider,
                                            cardPaymentProcessorProvider, newCardPaymentProcessorProvider,
                                            splitPaymentProcessorProvider, sbpPaymentProcessorProvider,
                                            creditPaymentProcessor, sdkComponentImpl.scopesProvider))));
            // Uncached and built from analytics. It reaches only the activity view model.
            closeEventReporterProvider = closeevents.CloseEventReporterFactory.create(sessionAnalyticsProvider);
            // TrustApi uses the same registry provider, network analytics and serializer as
            // YPayApi and is cached. Only card attach goes through it.
            trustApiProvider = dagger.internal.DoubleCheck.provider(networkdi.TrustApiFactory.create(networkSessionModule,
                    trustApiImplProvider = trustapi.TrustApiImplFactory.create(apiRegistryProvider,
                            networkAnalyticsProvider, sdkComponentImpl.serializerProvider)));
            // The card attach repository is uncached and used by the new-card challenge screen.
            cardAttachRepositoryProvider = com.yandex.pay.inapps.base.network.di.ProvideCardAttachRepositoryFactory
                    .create(cardAttachRepositoryImplProvider = cardattachdata.CardAttachRepositoryImplFactory.create(
                            sdkComponentImpl.dispatchersProvider, trustApiProvider));
            // MobPaymentApi is cached over the same registry and serializer. Only the card
            // tokenizer and card validator below use it.
            mobPaymentApiProvider = dagger.internal.DoubleCheck.provider(networkdi.MobPaymentApiFactory.create(networkSessionModule,
                    mobPaymentApiImplProvider = mobpaymentapi.MobPaymentApiImplFactory.create(apiRegistryProvider,
                            networkAnalyticsProvider, sdkComponentImpl.serializerProvider)));
            // Tokenizer and validator are each cached per session and reach the new-card challenge
            // screen.
            cardTokenizerProvider = dagger.internal.DoubleCheck.provider(com.yandex.pay.inapps.di.session.CardTokenizerFactory
                    .create(cardTokenizerImplProvider = paymentflowdata.CardTokenizerImplFactory.create(
                            sdkComponentImpl.dispatchersProvider, mobPaymentApiProvider)));
            cardValidatorProvider = dagger.internal.DoubleCheck.provider(com.yandex.pay.inapps.di.session.CardValidatorFactory
                    .create(cardValidatorImplProvider = paymentflowdata.CardValidatorImplFactory.create(
                            sdkComponentImpl.dispatchersProvider, mobPaymentApiProvider)));
            // Tokenization config is cached and derived from the environment for the new-card
            // screen.
            tokenizationConfigProvider = dagger.internal.DoubleCheck.provider(
                    networkdi.TokenizationConfigFactory.create(networkSessionModule, environmentProvider));
            // Linked cards read via YPayApi and a separate CardMapper binding. The sync and remove
            // use cases and the inapps screen receive this repository.
            linkedCardsRepositoryProvider = com.yandex.pay.inapps.base.network.di.ProvideLinkedCardsRepositoryFactory
                    .create(linkedCardsRepositoryImplProvider = userdata.LinkedCardsRepositoryImplFactory.create(
                            sdkComponentImpl.dispatchersProvider, yPayApiProvider, CardMapperFactory.create()));
            // SMS and push code request and verify repositories come in two pairs, all uncached
            // over YPayApi. Only the code challenge interactor receives all four.
            smsCodeRepositoryProvider = com.yandex.pay.inapps.base.network.di.ProvideSmsCodeRepositoryFactory.create(
                    smsCodeRepositoryImplProvider = smscodedata.SmsCodeRepositoryImplFactory.create(
                            sdkComponentImpl.dispatchersProvider, yPayApiProvider));
            smsCodeVerifyRepositoryProvider = com.yandex.pay.inapps.base.network.di
                    .ProvideSmsCodeVerifyRepositoryFactory.create(
                            smsCodeVerifyRepositoryImplProvider = smscodedata.SmsCodeVerifyRepositoryImplFactory
                                    .create(sdkComponentImpl.dispatchersProvider, yPayApiProvider));
            pushCodeRepositoryProvider = com.yandex.pay.inapps.base.network.di.ProvidePushCodeRepositoryFactory.create(
                    pushCodeRepositoryImplProvider = pushcodedata.PushCodeRepositoryImplFactory.create(
                            sdkComponentImpl.dispatchersProvider, yPayApiProvider));
            pushCodeVerifyRepositoryProvider = com.yandex.pay.inapps.base.network.di
                    .ProvidePushCodeVerifyRepositoryFactory.create(
                            pushCodeVerifyRepositoryImplProvider = pushcodedata.PushCodeVerifyRepositoryImplFactory
                                    .create(sdkComponentImpl.dispatchersProvider, yPayApiProvider));
            // The server error store is cached per session; the splash server error screen reads
            // it.
            serverErrorStoreProvider = dagger.internal.DoubleCheck.provider(servererror.ServerErrorStoreFactory.create());
        }

        /**
         * Returns the same cached object that processors, observers and the activity component
         * hand out for this session.
         */
        @Override
        public analytics.SessionAnalytics getSessionAnalytics() {
            return (analytics.SessionAnalytics) sessionAnalyticsProvider.get();
        }

        /**
         * Returns a new factory on each call, but every factory from one session points at this
         * SessionComponentImpl. Activity components created later therefore still share this
         * session's cached bindings.
         */
        @Override
        public YPayActivityComponentImpl.Factory activityComponentFactory() {
            return new ActivityComponentFactory(sdkComponentImpl, sessionComponentImpl);
        }

        /**
         * Builds a new StartupRepository on each call. Dispatchers come straight from BaseDeps
         * under the same non-null check the provider applies, and YPayApi is the session's cached
         * instance.
         */
        @Override
        public startup.StartupRepository getStartupRepository() {
            return new startup.StartupRepository(
                    (CoroutineDispatchers) dagger.internal.Preconditions.checkNotNullFromProvides(sdkComponentImpl.baseDeps.getDispatchers()),
                    (YPayApi) yPayApiProvider.get());
        }

        @Override
        public sessiondata.SessionData getSessionData() {
            return (sessiondata.SessionData) sessionDataProvider.get();
        }

        /**
         * Returns the tracked, wrapped observer chain, not the composite or any single observer.
         */
        @Override
        public ISessionLifecycleObserver getSessionLifecycleObserver() {
            return (ISessionLifecycleObserver) sessionLifecycleObserverProvider.get();
        }

        /**
         * Returns the same SessionConfig instance that feature flags were derived from.
         */
        @Override
        public SessionConfig getSessionConfig() {
            return (SessionConfig) sessionConfigProvider.get();
        }

        /**
         * The environment is derived from BaseConfig on first call and cached for the session.
         */
        @Override
        public environment.PayEnvironment getEnvironment() {
            return (environment.PayEnvironment) environmentProvider.get();
        }

        /**
         * sdkComponentImpl and authModule are assigned before initialize runs: initialize reads
         * many sdkComponentImpl providers, and authFacade() later reads authModule. The
         * self-reference field is already set by field initialisation.
         */
        private SessionComponentImpl(SdkComponentImpl sdkComponentImpl,
                networkdi.NetworkSessionModule networkSessionModule, authdi.AuthModule authModule,
                PaymentSessionKey key, BaseConfig config) {
            this.sdkComponentImpl = sdkComponentImpl;
            this.authModule = authModule;
            initialize(networkSessionModule, authModule, key, config);
            initialize2(networkSessionModule, authModule, key, config);
        }
    }

    /**
     * Per-activity scope, built for one PaymentData. It holds routers, navigators, feature maps,
     * the payment flow coordinator and activity-level stores that screen components read directly.
     * Modules are kept as fields because getFeatures and getActivityPlugins call their provide
     * methods again on each call.
     */
    private static final class ActivityComponentImpl extends YPayActivityComponentImpl {
        private Provider sessionCloserProvider;
        private Provider cashbackFeatureProvider;
        private Provider paymentFeatureProvider;
        private Provider cartFeatureProvider;
        private Provider authorizationFeatureProvider;
        private Provider externalLinkFeatureProvider;
        private Provider paymentWebViewFeatureProvider;
        private Provider bottomSheetNavFeatureProvider;
        private Provider userSettingsFeatureProvider;
        private Provider splitInfoFeatureProvider;
        private Provider errorFeatureProvider;
        private Provider featuresProvider;
        private Provider errorFormatterProvider;
        private Provider fullscreenNavigatorHolderProvider;
        /**
         * Kept with its concrete type; the activity view model factory provider is built around
         * it.
         */
        private mainvm.YPayActivityViewModelDelegateFactory yPayActivityViewModelDelegateFactory;
        private Provider yPayActivityViewModelFactoryProvider;
        private Provider bottomSheetNavigatorHolderProvider;
        private Provider nfcActivityPluginProvider;
        private Provider authActivityPluginProvider;
        private Provider activityPluginsProvider;
        private Provider authFeatureAccessProvider;
        private Provider errorDetailsStoreProvider;
        private Provider paymentFlowCoordinatorProvider;
        private Provider paymentDataProvider;
        private Provider paymentDataStoreProvider;
        private Provider featureRegistryProvider;
        private Provider bottomSheetNavigatorProvider;
        private Provider bottomSheetRouterProvider;
        private Provider fullscreenNavigatorProvider;
        private Provider fullscreenRouterProvider;
        private Provider activityComponentProvider;
        private Provider nfcFeatureProvider;
        private Provider authFeatureProvider;
        private Provider externalFeatureMapProvider;
        private Provider externalFeaturesProvider;
        private Provider resultHolderProvider;
        private final ActivityComponentImpl activityComponentImpl = this;
        private final SdkComponentImpl sdkComponentImpl;
        private final SessionComponentImpl sessionComponentImpl;
        private final basefeatures.CashbackFeatureModule cashbackFeatureModule;
        private final appfeatures.PaymentFeatureModule paymentFeatureModule;
        private final basefeatures.CartFeatureModule cartFeatureModule;
        private final appfeatures.AuthorizationFeatureModule authorizationFeatureModule;
        private final basefeatures.ExternalLinkFeatureModule externalLinkFeatureModule;
        private final appfeatures.PaymentWebViewFeatureModule paymentWebViewFeatureModule;
        private final basefeatures.BottomSheetNavFeatureModule bottomSheetNavFeatureModule;
        private final basefeatures.UserSettingsFeatureModule userSettingsFeatureModule;
        private final basefeatures.SplitInfoFeatureModule splitInfoFeatureModule;
        private final basefeatures.ErrorFeatureModule errorFeatureModule;
        private final nfcdi.NfcFeatureModule nfcFeatureModule;
        private final authfeaturedi.AuthFeatureModule authFeatureModule;

        /**
         * Wires the activity graph in dependency order. Navigators, external features and the
         * result holder must exist before the session closer and the activity view model delegate,
         * which read them.
         */
        private void initialize(app.di.providers.NavigationModule navigationModule,
                basefeatures.CashbackFeatureModule cashbackModule, appfeatures.PaymentFeatureModule paymentModule,
                basefeatures.CartFeatureModule cartModule, appfeatures.AuthorizationFeatureModule authorizationModule,
                basefeatures.ExternalLinkFeatureModule externalLinkModule,
                appfeatures.PaymentWebViewFeatureModule paymentWebViewModule,
                basefeatures.BottomSheetNavFeatureModule bottomSheetNavModule,
                basefeatures.UserSettingsFeatureModule userSettingsModule,
                basefeatures.SplitInfoFeatureModule splitInfoModule, basefeatures.ErrorFeatureModule errorModule,
                nfcdi.NfcFeatureModule nfcModule, authfeaturedi.AuthFeatureModule authModule, PaymentData data,
                Set set) {
            // Cached, so getFeatureRegistry returns one registry per activity component.
            featureRegistryProvider = dagger.internal.DoubleCheck.provider(
                    com.yandex.pay.inapps.di.activity.features.FeatureRegistryFactory.create());
            // Each router wraps its navigator, and both are cached. The navigator providers are
            // assigned inline because the navigator holders built later take the same navigators.
            bottomSheetRouterProvider = dagger.internal.DoubleCheck.provider(app.di.providers.BottomSheetRouterFactory.create(
                    navigationModule, bottomSheetNavigatorProvider = dagger.internal.DoubleCheck.provider(
                            navigationdi.BottomSheetNavigatorFactory.create(navigationModule,
                                    sdkComponentImpl.scopesProvider))));
            fullscreenRouterProvider = dagger.internal.DoubleCheck.provider(app.di.providers.FullscreenRouterFactory.create(
                    navigationModule, fullscreenNavigatorProvider = dagger.internal.DoubleCheck.provider(
                            navigationdi.FullscreenNavigatorFactory.create(navigationModule,
                                    sdkComponentImpl.scopesProvider))));
            // activityComponentProvider hands this very component to the NFC and auth feature
            // factories, so those features resolve their own dependencies from the activity graph.
            // It is assigned inside the NFC call and reused for auth on the next line, so auth
            // must stay after it.
            nfcFeatureProvider = nfcdi.NfcFeatureFactory.create(nfcModule,
                    activityComponentProvider = dagger.internal.InstanceFactory.create(activityComponentImpl));
            authFeatureProvider = com.yandex.pay.inapps.di.features.auth.AuthFeatureFactory.create(authModule, activityComponentProvider);
            // External features come from a two-entry map from feature class to an uncached
            // provider. The cached ExternalFeatures wraps it and feeds auth feature access and the
            // activity view model.
            externalFeaturesProvider = dagger.internal.DoubleCheck.provider(
                    com.yandex.pay.inapps.di.activity.features.ExternalFeaturesFactory.create(
                            externalFeatureMapProvider = dagger.internal.MapProviderFactory.builder(2)
                                    .put(NfcFeature.class, nfcFeatureProvider)
                                    .put(AuthFeature.class, authFeatureProvider).build()));
            // The result holder is cached per activity and shared by the session closer, the
            // activity view model, the payment flow coordinator and the payment web view screen.
            Provider holder = resultHolderProvider = dagger.internal.DoubleCheck.provider(results.ResultHolderFactory.create());
            // The session closer is built on the fullscreen router, the result holder and the
            // session's state object, and is cached per activity.
            sessionCloserProvider = dagger.internal.DoubleCheck.provider(flow.SessionCloserFactory.create(fullscreenRouterProvider,
                    holder, sessionComponentImpl.sessionStateProvider));
            // Ten feature providers come from their modules, all uncached; each get() asks the
            // module again.
            cashbackFeatureProvider = basefeatures.CashbackFeatureFactory.create(cashbackModule);
            paymentFeatureProvider = appfeatures.PaymentFeatureFactory.create(paymentModule);
            cartFeatureProvider = basefeatures.CartFeatureFactory.create(cartModule);
            authorizationFeatureProvider = appfeatures.AuthorizationFeatureFactory.create(authorizationModule);
            externalLinkFeatureProvider = basefeatures.ExternalLinkFeatureFactory.create(externalLinkModule);
            paymentWebViewFeatureProvider = appfeatures.PaymentWebViewFeatureFactory.create(paymentWebViewModule);
            bottomSheetNavFeatureProvider = basefeatures.BottomSheetNavFeatureFactory.create(bottomSheetNavModule);
            userSettingsFeatureProvider = basefeatures.UserSettingsFeatureFactory.create(userSettingsModule);
            splitInfoFeatureProvider = basefeatures.SplitInfoFeatureFactory.create(splitInfoModule);
            errorFeatureProvider = basefeatures.ErrorFeatureFactory.create(errorModule);
            // Keyed by feature interface with ten entries. Values are providers, so a feature is
            // built only when someone calls get() on its entry. Most screen delegates and the
            // activity view model receive this map provider.
            featuresProvider = dagger.internal.MapProviderFactory.builder(10).put(CashbackFeature.class, cashbackFeatureProvider)
                    .put(PaymentFeature.class, paymentFeatureProvider).put(CartFeature.class, cartFeatureProvider)
                    .put(AuthorizationFeature.class, authorizationFeatureProvider)
                    .put(ExternalLinkFeature.class, externalLinkFeatureProvider)
                    .put(PaymentWebViewFeature.class, paymentWebViewFeatureProvider)
                    .put(BottomSheetNavFeature.class, bottomSheetNavFeatureProvider)
                    .put(UserSettingsFeature.class, userSettingsFeatureProvider)
                    .put(SplitInfoFeature.class, splitInfoFeatureProvider)
                    .put(ErrorFeature.class, errorFeatureProvider).build();
            // Cached per activity and shared by the activity view model and the screen delegates
            // that format errors.
            errorFormatterProvider = dagger.internal.DoubleCheck.provider(errors.ErrorFormatterFactory.create());
            // The holder takes the same cached fullscreen navigator that the router wraps.
            fullscreenNavigatorHolderProvider = dagger.internal.DoubleCheck.provider(
                    app.di.providers.FullscreenNavigatorHolderFactory.create(navigationModule,
                            fullscreenNavigatorProvider));
            // Local aliases gather root, session and activity bindings for the long delegate call
            // below.
            Provider storeConfig = sdkComponentImpl.storeConfigProvider;
            Provider externalFeatures = externalFeaturesProvider;
            Provider fullscreenRouter = fullscreenRouterProvider;
            Provider paymentProcessor = sessionComponentImpl.paymentProcessorProvider;
            Provider sessionCloser = sessionCloserProvider;
            Provider features = featuresProvider;
            Provider resultHolder = resultHolderProvider;
            Provider sessionState = sessionComponentImpl.sessionStateProvider;
            Provider sessionAnalytics = sessionComponentImpl.sessionAnalyticsProvider;
            Provider closeEventReporter = sessionComponentImpl.closeEventReporterProvider;
            Provider errorFormatter = errorFormatterProvider;
            // The activity view model factory wraps a delegate factory that mixes root, session
            // and activity bindings, including network status and the network observer from the
            // root.
            yPayActivityViewModelFactoryProvider = com.yandex.pay.inapps.presentation.main
                    .YPayActivityViewModelFactoryImpl.create(
                            yPayActivityViewModelDelegateFactory = mainvm.YPayActivityViewModelDelegateFactory.create(
                                    storeConfig, externalFeatures, fullscreenRouter, paymentProcessor, sessionCloser,
                                    features, resultHolder, sessionState, sessionAnalytics, closeEventReporter,
                                    errorFormatter, fullscreenNavigatorHolderProvider, errorFormatter,
                                    sdkComponentImpl.networkStatusProvider, sdkComponentImpl.networkObserverProvider));
            // The bottom sheet holder takes the same cached navigator that the bottom sheet router
            // wraps.
            bottomSheetNavigatorHolderProvider = dagger.internal.DoubleCheck.provider(
                    navigationdi.BottomSheetNavigatorHolderFactory.create(navigationModule,
                            bottomSheetNavigatorProvider));
            // The plugin set has two entries, NFC and auth, each drawn from its module; the bottom
            // sheet navigation screen receives this provider.
            nfcActivityPluginProvider = nfcdi.NfcActivityPluginFactory.create(nfcModule);
            authActivityPluginProvider = authfeaturedi.AuthActivityPluginFactory.create(authModule);
            activityPluginsProvider = dagger.internal.SetFactory.builder(2, 0).addProvider(nfcActivityPluginProvider)
                    .addProvider(authActivityPluginProvider).build();
            // Auth feature access reads the external features map and is cached per activity.
            // Splash, inapps, onboarding, settings and web view screens take it.
            authFeatureAccessProvider = dagger.internal.DoubleCheck.provider(
                    com.yandex.pay.inapps.di.features.auth.AuthFeatureAccessFactory.create(externalFeaturesProvider));
            // Cached per activity and shared by the TFA code challenge and split error screens.
            errorDetailsStoreProvider = dagger.internal.DoubleCheck.provider(errordetails.ErrorDetailsStoreFactory.create());
            // The payment flow coordinator combines fullscreen router, analytics, result holder
            // and session processor, and is cached per activity.
            paymentFlowCoordinatorProvider = dagger.internal.DoubleCheck.provider(flow.PaymentFlowCoordinatorFactory.create(
                    fullscreenRouterProvider, sessionComponentImpl.sessionAnalyticsProvider, resultHolderProvider,
                    sessionComponentImpl.paymentProcessorProvider));
            // The PaymentData given to the activity factory enters through InstanceFactory. The
            // cached PaymentDataStore built from it is read by splash, inapps payment, the code
            // challenge interactor and the payment web view.
            paymentDataStoreProvider = dagger.internal.DoubleCheck.provider(
                    com.yandex.pay.inapps.di.activity.PaymentDataStoreFactory.create(
                            paymentDataProvider = dagger.internal.InstanceFactory.create(data)));
        }

        @Override
        public featureregistry.FeatureRegistry getFeatureRegistry() {
            return (featureregistry.FeatureRegistry) featureRegistryProvider.get();
        }

        /**
         * Delegates to the session field, so activity and session hand out the same cached
         * analytics.
         */
        @Override
        public analytics.SessionAnalytics getSessionAnalytics() {
            return (analytics.SessionAnalytics) sessionComponentImpl.sessionAnalyticsProvider.get();
        }

        /**
         * Reads BaseDeps on each call rather than through contextProvider, with the same
         * NullPointerException on null.
         */
        @Override
        public Context getContext() {
            return (Context) dagger.internal.Preconditions.checkNotNullFromProvides(sdkComponentImpl.baseDeps.getContext());
        }

        @Override
        public CoroutineDispatchers getDispatchers() {
            return (CoroutineDispatchers) dagger.internal.Preconditions.checkNotNullFromProvides(sdkComponentImpl.baseDeps.getDispatchers());
        }

        @Override
        public StoreConfig getStoreConfig() {
            return (StoreConfig) dagger.internal.Preconditions.checkNotNullFromProvides(sdkComponentImpl.baseDeps.getStoreConfig());
        }

        /**
         * Returns a new facade object on each call, over the session's single AuthRepository.
         */
        @Override
        public IAuthFacade getAuthFacade() {
            return sessionComponentImpl.authFacade();
        }

        /**
         * This and getBaseFullscreenRouter both return the same cached router.
         */
        @Override
        public FullscreenRouter getFullscreenRouter() {
            return (FullscreenRouter) fullscreenRouterProvider.get();
        }

        @Override
        public BottomSheetRouter getBottomSheetRouter() {
            return (BottomSheetRouter) bottomSheetRouterProvider.get();
        }

        @Override
        public FullscreenRouter getBaseFullscreenRouter() {
            return (FullscreenRouter) fullscreenRouterProvider.get();
        }

        /**
         * Each screen factory accessor returns a new stateless factory holding the three parent
         * references; screen components are built only when create() is called.
         */
        @Override
        public BottomSheetNavComponent.Factory bottomSheetNavComponentFactory() {
            return new BottomSheetNavComponentFactory(sdkComponentImpl, sessionComponentImpl, activityComponentImpl);
        }

        @Override
        public CartComponent.Factory cartComponentFactory() {
            return new CartComponentFactory(sdkComponentImpl, sessionComponentImpl, activityComponentImpl);
        }

        @Override
        public CashbackComponent.Factory cashbackComponentFactory() {
            return new CashbackComponentFactory(sdkComponentImpl, sessionComponentImpl, activityComponentImpl);
        }

        @Override
        public ErrorComponent.Factory errorComponentFactory() {
            return new ErrorComponentFactory(sdkComponentImpl, sessionComponentImpl, activityComponentImpl);
        }

        @Override
        public ExternalLinkComponent.Factory externalLinkComponentFactory() {
            return new ExternalLinkComponentFactory(sdkComponentImpl, sessionComponentImpl, activityComponentImpl);
        }

        @Override
        public SplitInfoComponent.Factory splitInfoComponentFactory() {
            return new SplitInfoComponentFactory(sdkComponentImpl, sessionComponentImpl, activityComponentImpl);
        }

        @Override
        public UserSettingsComponent.Factory userSettingsComponentFactory() {
            return new UserSettingsComponentFactory(sdkComponentImpl, sessionComponentImpl, activityComponentImpl);
        }

        /**
         * Builds a new two-element set on each call straight from the module methods, bypassing
         * activityPluginsProvider.
         */
        @Override
        public Set getActivityPlugins() {
            return dagger.internal.SetBuilder.newSetBuilder(2).add(nfcdi.NfcActivityPluginFactory.provide(nfcFeatureModule))
                    .add(authfeaturedi.AuthActivityPluginFactory.provide(authFeatureModule)).build();
        }

        @Override
        public YPayActivityViewModel.Factory yPayActivityViewModelFactory() {
            return (YPayActivityViewModel.Factory) yPayActivityViewModelFactoryProvider.get();
        }

        @Override
        public LoginOnBoardingComponent.Factory loginOnBoardingComponentFactory() {
            return new LoginOnBoardingComponentFactory(sdkComponentImpl, sessionComponentImpl, activityComponentImpl);
        }

        /**
         * Builds a fresh ten-entry map of feature instances on each call from each module's
         * provide method. featuresProvider, by contrast, yields a map whose values are providers.
         */
        @Override
        public Map getFeatures() {
            return dagger.internal.MapBuilder.newMapBuilder(10)
                    .put(CashbackFeature.class, basefeatures.CashbackFeatureFactory.provide(cashbackFeatureModule))
                    .put(PaymentFeature.class, appfeatures.PaymentFeatureFactory.provide(paymentFeatureModule))
                    .put(CartFeature.class, basefeatures.CartFeatureFactory.provide(cartFeatureModule))
                    .put(AuthorizationFeature.class,
                            appfeatures.AuthorizationFeatureFactory.provide(authorizationFeatureModule))
                    .put(ExternalLinkFeature.class,
                            basefeatures.ExternalLinkFeatureFactory.provide(externalLinkFeatureModule))
                    .put(PaymentWebViewFeature.class,
                            appfeatures.PaymentWebViewFeatureFactory.provide(paymentWebViewFeatureModule))
                    .put(BottomSheetNavFeature.class,
                            basefeatures.BottomSheetNavFeatureFactory.provide(bottomSheetNavFeatureModule))
                    .put(UserSettingsFeature.class,
                            basefeatures.UserSettingsFeatureFactory.provide(userSettingsFeatureModule))
                    .put(SplitInfoFeature.class, basefeatures.SplitInfoFeatureFactory.provide(splitInfoFeatureModule))
                    .put(ErrorFeature.class, basefeatures.ErrorFeatureFactory.provide(errorFeatureModule)).build();
        }

        @Override
        public PaymentComponent.Factory paymentComponentFactory() {
            return new PaymentComponentFactory(sdkComponentImpl, sessionComponentImpl, activityComponentImpl);
        }

        @Override
        public PaymentWebViewComponent.Factory paymentWebViewComponentFactory() {
            return new PaymentWebViewComponentFactory(sdkComponentImpl, sessionComponentImpl, activityComponentImpl);
        }

        @Override
        public SplashComponent.Factory splashComponentFactory() {
            return new SplashComponentFactory(sdkComponentImpl, sessionComponentImpl, activityComponentImpl);
        }

        /**
         * Parents and modules are stored before initialize, which reads sdkComponentImpl and
         * sessionComponentImpl fields while wiring.
         */
        private ActivityComponentImpl(SdkComponentImpl sdkComponentImpl, SessionComponentImpl sessionComponentImpl,
                app.di.providers.NavigationModule navigationModule, basefeatures.CashbackFeatureModule cashbackModule,
                appfeatures.PaymentFeatureModule paymentModule, basefeatures.CartFeatureModule cartModule,
                appfeatures.AuthorizationFeatureModule authorizationModule,
                basefeatures.ExternalLinkFeatureModule externalLinkModule,
                appfeatures.PaymentWebViewFeatureModule paymentWebViewModule,
                basefeatures.BottomSheetNavFeatureModule bottomSheetNavModule,
                basefeatures.UserSettingsFeatureModule userSettingsModule,
                basefeatures.SplitInfoFeatureModule splitInfoModule, basefeatures.ErrorFeatureModule errorModule,
                nfcdi.NfcFeatureModule nfcModule, authfeaturedi.AuthFeatureModule authModule, PaymentData data,
                Set set) {
            this.sdkComponentImpl = sdkComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            cashbackFeatureModule = cashbackModule;
            paymentFeatureModule = paymentModule;
            cartFeatureModule = cartModule;
            authorizationFeatureModule = authorizationModule;
            externalLinkFeatureModule = externalLinkModule;
            paymentWebViewFeatureModule = paymentWebViewModule;
            bottomSheetNavFeatureModule = bottomSheetNavModule;
            userSettingsFeatureModule = userSettingsModule;
            splitInfoFeatureModule = splitInfoModule;
            errorFeatureModule = errorModule;
            nfcFeatureModule = nfcModule;
            authFeatureModule = authModule;
            initialize(navigationModule, cashbackModule, paymentModule, cartModule, authorizationModule,
                    externalLinkModule, paymentWebViewModule, bottomSheetNavModule, userSettingsModule,
                    splitInfoModule, errorModule, nfcModule, authModule, data, set);
        }
    }

    /**
     * Splash screen scope. It builds the start-payment and load-merchant use cases and the splash
     * and server-error view model factories, and owns no cached bindings; every cached object it
     * uses comes from parents.
     */
    private static final class SplashComponentImpl implements SplashComponent {
        private Provider startPaymentUseCaseProvider;
        private Provider loadMerchantUseCaseProvider;
        private Provider appInfoProvider;
        private splashvm.SplashViewModelDelegateFactory splashViewModelDelegateFactory;
        private Provider splashViewModelFactoryProvider;
        private servererrorvm.SplashServerErrorViewModelDelegateFactory splashServerErrorViewModelDelegateFactory;
        private Provider splashServerErrorViewModelFactoryProvider;
        private final SplashComponentImpl splashComponentImpl = this;
        private final SdkComponentImpl sdkComponentImpl;
        private final SessionComponentImpl sessionComponentImpl;
        private final ActivityComponentImpl activityComponentImpl;

        private void initialize() {
            // Uncached; it starts payment through the session's payment interactor, session params
            // and auth facade.
            startPaymentUseCaseProvider = startup.StartPaymentUseCaseFactory.create(
                    sdkComponentImpl.dispatchersProvider, sessionComponentImpl.paymentInteractorProvider,
                    sessionComponentImpl.sessionParamsProvider, sessionComponentImpl.authFacadeProvider);
            // Loads merchant data through YPayApi.
            loadMerchantUseCaseProvider = startup.LoadMerchantUseCaseFactory.create(
                    sdkComponentImpl.dispatchersProvider, sessionComponentImpl.yPayApiProvider);
            // App info is built from Context and the session environment.
            appInfoProvider = appinfo.AppInfoProviderFactory.create(sdkComponentImpl.contextProvider,
                    sessionComponentImpl.environmentProvider);
            // The splash delegate draws from all three parent levels, including profile, checkout
            // and cards interactors and the payment data store.
            splashViewModelFactoryProvider = com.yandex.pay.inapps.presentation.features.splashflow.splash
                    .SplashViewModelFactoryImpl.create(
                            splashViewModelDelegateFactory = splashvm.SplashViewModelDelegateFactory.create(
                                    sdkComponentImpl.storeConfigProvider, activityComponentImpl.fullscreenRouterProvider,
                                    sessionComponentImpl.authFacadeProvider,
                                    activityComponentImpl.authFeatureAccessProvider,
                                    activityComponentImpl.featuresProvider,
                                    activityComponentImpl.paymentFlowCoordinatorProvider, startPaymentUseCaseProvider,
                                    loadMerchantUseCaseProvider, sessionComponentImpl.sessionAnalyticsProvider,
                                    sessionComponentImpl.paymentInteractorProvider,
                                    activityComponentImpl.paymentDataStoreProvider, appInfoProvider,
                                    sessionComponentImpl.profileInteractorProvider,
                                    sessionComponentImpl.checkoutInteractorProvider,
                                    sessionComponentImpl.cardsInteractorProvider));
            // The server error delegate reads the session's server error store and payment
            // session.
            splashServerErrorViewModelFactoryProvider = com.yandex.pay.inapps.presentation.features.splashflow
                    .servererror.SplashServerErrorViewModelFactoryImpl.create(
                            splashServerErrorViewModelDelegateFactory = servererrorvm
                                    .SplashServerErrorViewModelDelegateFactory.create(
                                            sdkComponentImpl.storeConfigProvider,
                                            sessionComponentImpl.paymentSessionProvider,
                                            activityComponentImpl.errorFormatterProvider,
                                            activityComponentImpl.fullscreenRouterProvider,
                                            sessionComponentImpl.serverErrorStoreProvider,
                                            activityComponentImpl.featuresProvider));
        }

        @Override
        public SplashViewModel.Factory splashViewModelFactory() {
            return (SplashViewModel.Factory) splashViewModelFactoryProvider.get();
        }

        @Override
        public SplashServerErrorViewModel.Factory splashServerErrorViewModelFactory() {
            return (SplashServerErrorViewModel.Factory) splashServerErrorViewModelFactoryProvider.get();
        }

        /**
         * References are set before initialize, which reads all three.
         */
        private SplashComponentImpl(SdkComponentImpl sdkComponentImpl, SessionComponentImpl sessionComponentImpl,
                ActivityComponentImpl activityComponentImpl) {
            this.sdkComponentImpl = sdkComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.activityComponentImpl = activityComponentImpl;
            initialize();
        }
    }

    /**
     * Payment flow screens. Card input bindings are cached per PaymentComponentImpl, so each
     * create() of its factory starts with new card input state and validators.
     */
    private static final class PaymentComponentImpl implements PaymentComponent {
        private successvm.PaymentResultSuccessViewModelDelegateFactory paymentResultSuccessViewModelDelegateFactory;
        private Provider paymentResultSuccessViewModelFactoryProvider;
        private failvm.PaymentResultFailViewModelDelegateFactory paymentResultFailViewModelDelegateFactory;
        private Provider paymentResultFailViewModelFactoryProvider;
        private Provider paymentLoadingUseCaseProvider;
        private loadingvm.PaymentLoadingViewModelDelegateFactory paymentLoadingViewModelDelegateFactory;
        private Provider paymentLoadingViewModelFactoryProvider;
        private Provider codeChallengeInteractorProvider;
        private tfavm.TfaCodeChallengeViewModelDelegateFactory tfaCodeChallengeViewModelDelegateFactory;
        private Provider tfaCodeChallengeViewModelFactoryProvider;
        private billingemailvm.AddBillingEmailViewModelDelegateFactory addBillingEmailViewModelDelegateFactory;
        private Provider addBillingEmailViewModelFactoryProvider;
        private Provider cardNumberFormatterProvider;
        private Provider cardInputStateProvider;
        private Provider numberValidatorProvider;
        private Provider expiryValidatorProvider;
        private Provider cvcValidatorProvider;
        private Provider cardFormValidatorProvider;
        private Provider paymentSystemDetectorProvider;
        private Provider cardFieldsMapperProvider;
        private Provider cardMaskProvider;
        private Provider cardIconResolverProvider;
        private newcardvm.NewCardChallengeViewModelDelegateFactory newCardChallengeViewModelDelegateFactory;
        private Provider newCardChallengeViewModelFactoryProvider;
        private Provider linkedCardsSyncUseCaseProvider;
        private Provider linkedCardsRemoveUseCaseProvider;
        private Provider savedProfileUseCaseProvider;
        private inappsvm.InappsPaymentViewModelDelegateFactory inappsPaymentViewModelDelegateFactory;
        private Provider inappsPaymentViewModelFactoryProvider;
        private confirm3dsvm.PaymentConfirm3dsViewModelDelegateFactory paymentConfirm3dsViewModelDelegateFactory;
        private Provider paymentConfirm3dsViewModelFactoryProvider;
        private Provider bankAppsResolverProvider;
        private bankselectionvm.BankSelectionViewModelDelegateFactory bankSelectionViewModelDelegateFactory;
        private Provider bankSelectionViewModelFactoryProvider;
        private final PaymentComponentImpl paymentComponentImpl = this;
        private final SdkComponentImpl sdkComponentImpl;
        private final SessionComponentImpl sessionComponentImpl;
        private final ActivityComponentImpl activityComponentImpl;

        private void initialize() {
            // The card number formatter is assigned inline and cached. The form validator, payment
            // system detector and fields mapper all read this one cached card input state.
            cardInputStateProvider = dagger.internal.DoubleCheck.provider(cardinput.CardInputStateFactory.create(
                    cardNumberFormatterProvider = dagger.internal.DoubleCheck.provider(
                            cardinput.CardNumberFormatterFactory.create())));
            numberValidatorProvider = dagger.internal.DoubleCheck.provider(cardvalidation.NumberValidatorFactory.create());
            expiryValidatorProvider = dagger.internal.DoubleCheck.provider(cardvalidation.ExpiryValidatorFactory.create());
            cvcValidatorProvider = dagger.internal.DoubleCheck.provider(cardvalidation.CvcValidatorFactory.create());
            // Combines cached number, expiry and CVC validators with holder and Luhn validators
            // made by factories. The form validator itself is uncached.
            cardFormValidatorProvider = cardvalidation.CardFormValidatorFactory.create(cardInputStateProvider,
                    numberValidatorProvider, expiryValidatorProvider, cardvalidation.HolderValidatorFactory.create(),
                    cardvalidation.LuhnValidatorFactory.create(), cvcValidatorProvider);
            paymentSystemDetectorProvider = cardinput.PaymentSystemDetectorFactory.create(cardInputStateProvider);
            cardFieldsMapperProvider = dagger.internal.DoubleCheck.provider(
                    cardinput.CardFieldsMapperFactory.create(cardInputStateProvider));
            cardMaskProvider = dagger.internal.DoubleCheck.provider(cardinput.CardMaskFactory.create());
            cardIconResolverProvider = dagger.internal.DoubleCheck.provider(cardinput.CardIconResolverFactory.create());
            // The new-card challenge delegate combines the card input pieces with session card
            // attach, tokenizer, validator and tokenization config.
            newCardChallengeViewModelFactoryProvider = com.yandex.pay.inapps.presentation.features.paymentflow.newcard
                    .NewCardChallengeViewModelFactoryImpl.create(
                            newCardChallengeViewModelDelegateFactory = newcardvm.NewCardChallengeViewModelDelegateFactory
                                    .create(activityComponentImpl.fullscreenRouterProvider,
                                            sdkComponentImpl.storeConfigProvider, cardFormValidatorProvider,
                                            paymentSystemDetectorProvider, cardFieldsMapperProvider, cardMaskProvider,
                                            cardIconResolverProvider, sessionComponentImpl.cardAttachRepositoryProvider,
                                            sessionComponentImpl.cardTokenizerProvider,
                                            sessionComponentImpl.cardValidatorProvider,
                                            sessionComponentImpl.authFacadeProvider,
                                            sessionComponentImpl.tokenizationConfigProvider,
                                            sessionComponentImpl.sessionAnalyticsProvider,
                                            activityComponentImpl.errorFormatterProvider,
                                            sessionComponentImpl.profileInteractorProvider,
                                            sdkComponentImpl.contextProvider));
            // Sync and remove use cases are uncached and share the session cards interactor,
            // linked cards repository and auth facade.
            linkedCardsSyncUseCaseProvider = linkedcards.LinkedCardsSyncUseCaseFactory.create(
                    sdkComponentImpl.dispatchersProvider, sessionComponentImpl.cardsInteractorProvider,
                    sessionComponentImpl.linkedCardsRepositoryProvider, sessionComponentImpl.authFacadeProvider);
            linkedCardsRemoveUseCaseProvider = linkedcards.LinkedCardsRemoveUseCaseFactory.create(
                    sdkComponentImpl.dispatchersProvider, sessionComponentImpl.cardsInteractorProvider,
                    sessionComponentImpl.linkedCardsRepositoryProvider, sessionComponentImpl.authFacadeProvider);
            // Saved profile reads the session preferences.
            savedProfileUseCaseProvider = profile.SavedProfileUseCaseFactory.create(
                    sessionComponentImpl.preferencesProvider);
            // The inapps payment delegate is the largest screen wiring; it includes linked card
            // use cases, the banks store and the payment processor.
            inappsPaymentViewModelFactoryProvider = com.yandex.pay.inapps.presentation.features.paymentflow.inapps
                    .InappsPaymentViewModelFactoryImpl.create(
                            inappsPaymentViewModelDelegateFactory = inappsvm.InappsPaymentViewModelDelegateFactory
                                    .create(sdkComponentImpl.storeConfigProvider,
                                            activityComponentImpl.fullscreenRouterProvider,
                                            activityComponentImpl.authFeatureAccessProvider,
                                            sessionComponentImpl.sessionAnalyticsProvider,
                                            sessionComponentImpl.profileInteractorProvider,
                                            sessionComponentImpl.paymentInteractorProvider,
                                            sessionComponentImpl.checkoutInteractorProvider,
                                            sessionComponentImpl.cardsInteractorProvider,
                                            sessionComponentImpl.authFacadeProvider,
                                            activityComponentImpl.paymentDataStoreProvider,
                                            linkedCardsSyncUseCaseProvider, linkedCardsRemoveUseCaseProvider,
                                            sessionComponentImpl.paymentProcessorProvider,
                                            activityComponentImpl.featuresProvider,
                                            sessionComponentImpl.banksStoreProvider,
                                            activityComponentImpl.errorFormatterProvider,
                                            activityComponentImpl.paymentFlowCoordinatorProvider,
                                            sdkComponentImpl.contextProvider, savedProfileUseCaseProvider,
                                            sessionComponentImpl.linkedCardsRepositoryProvider));
            // The 3DS confirmation delegate receives the root's web view facade provider and the
            // activity session closer.
            paymentConfirm3dsViewModelFactoryProvider = com.yandex.pay.inapps.presentation.features.paymentflow
                    .sollavia.PaymentConfirm3dsViewModelFactoryImpl.create(
                            paymentConfirm3dsViewModelDelegateFactory = confirm3dsvm
                                    .PaymentConfirm3dsViewModelDelegateFactory.create(
                                            sdkComponentImpl.storeConfigProvider,
                                            sessionComponentImpl.paymentProcessorProvider,
                                            sdkComponentImpl.webViewFacadeProviderProvider,
                                            activityComponentImpl.fullscreenRouterProvider,
                                            activityComponentImpl.sessionCloserProvider,
                                            activityComponentImpl.featuresProvider));
            // Bank app resolution needs only Context.
            bankAppsResolverProvider = bankapps.BankAppsResolverFactory.create(sdkComponentImpl.contextProvider);
            // Bank selection uses the bottom sheet router, the banks observer and store, and the
            // resolver.
            bankSelectionViewModelFactoryProvider = com.yandex.pay.inapps.presentation.features.paymentflow
                    .bankselection.BankSelectionViewModelFactoryImpl.create(
                            bankSelectionViewModelDelegateFactory = bankselectionvm.BankSelectionViewModelDelegateFactory
                                    .create(sdkComponentImpl.storeConfigProvider,
                                            activityComponentImpl.bottomSheetRouterProvider,
                                            sessionComponentImpl.banksObserverProvider,
                                            sessionComponentImpl.banksStoreProvider,
                                            activityComponentImpl.errorFormatterProvider,
                                            sessionComponentImpl.sessionAnalyticsProvider, bankAppsResolverProvider));
            // The success delegate takes the fullscreen router, processor and profile and checkout
            // interactors.
            paymentResultSuccessViewModelFactoryProvider = com.yandex.pay.inapps.presentation.features.paymentflow
                    .result.success.PaymentResultSuccessViewModelFactoryImpl.create(
                            paymentResultSuccessViewModelDelegateFactory = successvm
                                    .PaymentResultSuccessViewModelDelegateFactory.create(
                                            sdkComponentImpl.storeConfigProvider,
                                            activityComponentImpl.fullscreenRouterProvider,
                                            sessionComponentImpl.paymentProcessorProvider,
                                            activityComponentImpl.paymentFlowCoordinatorProvider,
                                            sessionComponentImpl.sessionAnalyticsProvider,
                                            sessionComponentImpl.profileInteractorProvider,
                                            sessionComponentImpl.authFacadeProvider,
                                            activityComponentImpl.errorFormatterProvider,
                                            sessionComponentImpl.checkoutInteractorProvider,
                                            sdkComponentImpl.contextProvider));
            // Unlike success, the fail delegate receives the bottom sheet router and the payment
            // session.
            paymentResultFailViewModelFactoryProvider = com.yandex.pay.inapps.presentation.features.paymentflow
                    .result.fail.PaymentResultFailViewModelFactoryImpl.create(
                            paymentResultFailViewModelDelegateFactory = failvm.PaymentResultFailViewModelDelegateFactory
                                    .create(sdkComponentImpl.storeConfigProvider,
                                            activityComponentImpl.bottomSheetRouterProvider,
                                            sessionComponentImpl.paymentSessionProvider,
                                            activityComponentImpl.paymentFlowCoordinatorProvider,
                                            sessionComponentImpl.sessionAnalyticsProvider,
                                            activityComponentImpl.errorFormatterProvider));
            // Loading checks profile state through the profile interactor and auth facade.
            paymentLoadingUseCaseProvider = loading.PaymentLoadingUseCaseFactory.create(
                    sdkComponentImpl.dispatchersProvider, sessionComponentImpl.profileInteractorProvider,
                    sessionComponentImpl.authFacadeProvider);
            paymentLoadingViewModelFactoryProvider = com.yandex.pay.inapps.presentation.features.paymentflow.loading
                    .PaymentLoadingViewModelFactoryImpl.create(
                            paymentLoadingViewModelDelegateFactory = loadingvm.PaymentLoadingViewModelDelegateFactory
                                    .create(sdkComponentImpl.storeConfigProvider,
                                            activityComponentImpl.fullscreenRouterProvider,
                                            paymentLoadingUseCaseProvider,
                                            sessionComponentImpl.paymentProcessorProvider,
                                            activityComponentImpl.paymentFlowCoordinatorProvider));
            // Cached per PaymentComponentImpl. It combines the four SMS and push code
            // repositories, the payment interactor, the payment data store and the auth facade.
            codeChallengeInteractorProvider = dagger.internal.DoubleCheck.provider(codechallenge.CodeChallengeInteractorFactory
                    .create(sessionComponentImpl.smsCodeRepositoryProvider,
                            sessionComponentImpl.smsCodeVerifyRepositoryProvider,
                            sessionComponentImpl.pushCodeRepositoryProvider,
                            sessionComponentImpl.pushCodeVerifyRepositoryProvider,
                            sessionComponentImpl.paymentInteractorProvider,
                            activityComponentImpl.paymentDataStoreProvider,
                            sessionComponentImpl.authFacadeProvider));
            // The TFA delegate shares the challenge state store with the session challenge handler
            // and shares error details with the split error screen.
            tfaCodeChallengeViewModelFactoryProvider = com.yandex.pay.inapps.presentation.features.paymentflow
                    .tfacodechallenge.TfaCodeChallengeViewModelFactoryImpl.create(
                            tfaCodeChallengeViewModelDelegateFactory = tfavm.TfaCodeChallengeViewModelDelegateFactory
                                    .create(sdkComponentImpl.storeConfigProvider,
                                            activityComponentImpl.fullscreenRouterProvider,
                                            activityComponentImpl.sessionCloserProvider,
                                            sessionComponentImpl.paymentProcessorProvider,
                                            codeChallengeInteractorProvider,
                                            sessionComponentImpl.challengeStateStoreProvider,
                                            activityComponentImpl.errorDetailsStoreProvider,
                                            activityComponentImpl.featuresProvider));
            // Billing email needs only store config and the fullscreen router.
            addBillingEmailViewModelFactoryProvider = com.yandex.pay.inapps.presentation.features.paymentflow
                    .billingemail.AddBillingEmailViewModelFactoryImpl.create(
                            addBillingEmailViewModelDelegateFactory = billingemailvm
                                    .AddBillingEmailViewModelDelegateFactory.create(
                                            sdkComponentImpl.storeConfigProvider,
                                            activityComponentImpl.fullscreenRouterProvider));
        }

        @Override
        public PaymentResultSuccessViewModel.Factory paymentResultSuccessViewModelFactory() {
            return (PaymentResultSuccessViewModel.Factory) paymentResultSuccessViewModelFactoryProvider.get();
        }

        @Override
        public PaymentResultFailViewModel.Factory paymentResultFailViewModelFactory() {
            return (PaymentResultFailViewModel.Factory) paymentResultFailViewModelFactoryProvider.get();
        }

        @Override
        public InappsPaymentViewModel.Factory inappsPaymentViewModelFactory() {
            return (InappsPaymentViewModel.Factory) inappsPaymentViewModelFactoryProvider.get();
        }

        @Override
        public AddBillingEmailViewModel.Factory addBillingEmailViewModelFactory() {
            return (AddBillingEmailViewModel.Factory) addBillingEmailViewModelFactoryProvider.get();
        }

        @Override
        public NewCardChallengeViewModel.Factory newCardChallengeViewModelFactory() {
            return (NewCardChallengeViewModel.Factory) newCardChallengeViewModelFactoryProvider.get();
        }

        @Override
        public PaymentConfirm3dsViewModel.Factory paymentConfirm3dsViewModelFactory() {
            return (PaymentConfirm3dsViewModel.Factory) paymentConfirm3dsViewModelFactoryProvider.get();
        }

        @Override
        public PaymentLoadingViewModel.Factory paymentLoadingViewModelFactory() {
            return (PaymentLoadingViewModel.Factory) paymentLoadingViewModelFactoryProvider.get();
        }

        @Override
        public TfaCodeChallengeViewModel.Factory tfaCodeChallengeViewModelFactory() {
            return (TfaCodeChallengeViewModel.Factory) tfaCodeChallengeViewModelFactoryProvider.get();
        }

        @Override
        public BankSelectionViewModel.Factory bankSelectionViewModelFactory() {
            return (BankSelectionViewModel.Factory) bankSelectionViewModelFactoryProvider.get();
        }

        /**
         * References are set before initialize reads them.
         */
        private PaymentComponentImpl(SdkComponentImpl sdkComponentImpl, SessionComponentImpl sessionComponentImpl,
                ActivityComponentImpl activityComponentImpl) {
            this.sdkComponentImpl = sdkComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.activityComponentImpl = activityComponentImpl;
            initialize();
        }
    }

    /**
     * Web payment screen scope: two uncached use cases and one view model factory.
     */
    private static final class PaymentWebViewComponentImpl implements PaymentWebViewComponent {
        private Provider paymentUrlUseCaseProvider;
        private Provider webViewAuthUseCaseProvider;
        private webviewvm.PaymentWebViewViewModelDelegateFactory paymentWebViewViewModelDelegateFactory;
        private Provider paymentWebViewViewModelFactoryProvider;
        private final PaymentWebViewComponentImpl paymentWebViewComponentImpl = this;
        private final SdkComponentImpl sdkComponentImpl;
        private final SessionComponentImpl sessionComponentImpl;
        private final ActivityComponentImpl activityComponentImpl;

        private void initialize() {
            // URL and auth use cases both call YPayApi and are rebuilt on each get().
            paymentUrlUseCaseProvider = webviewdata.PaymentUrlUseCaseFactory.create(
                    sessionComponentImpl.yPayApiProvider);
            webViewAuthUseCaseProvider = webviewdata.WebViewAuthUseCaseFactory.create(
                    sessionComponentImpl.yPayApiProvider);
            // The web view delegate takes SessionConfig, the result holder, the remote config
            // repository and the root web view facade provider.
            paymentWebViewViewModelFactoryProvider = com.yandex.pay.inapps.presentation.features.paymentwebview
                    .PaymentWebViewViewModelFactoryImpl.create(
                            paymentWebViewViewModelDelegateFactory = webviewvm.PaymentWebViewViewModelDelegateFactory
                                    .create(sdkComponentImpl.storeConfigProvider,
                                            activityComponentImpl.fullscreenRouterProvider,
                                            sessionComponentImpl.sessionConfigProvider,
                                            activityComponentImpl.authFeatureAccessProvider,
                                            activityComponentImpl.paymentDataStoreProvider,
                                            sdkComponentImpl.webViewFacadeProviderProvider, paymentUrlUseCaseProvider,
                                            webViewAuthUseCaseProvider, activityComponentImpl.resultHolderProvider,
                                            activityComponentImpl.paymentFlowCoordinatorProvider,
                                            activityComponentImpl.errorFormatterProvider,
                                            sessionComponentImpl.sessionAnalyticsProvider,
                                            sessionComponentImpl.remoteConfigRepositoryProvider));
        }

        @Override
        public PaymentWebViewViewModel.Factory paymentWebViewViewModelFactory() {
            return (PaymentWebViewViewModel.Factory) paymentWebViewViewModelFactoryProvider.get();
        }

        private PaymentWebViewComponentImpl(SdkComponentImpl sdkComponentImpl,
                SessionComponentImpl sessionComponentImpl, ActivityComponentImpl activityComponentImpl) {
            this.sdkComponentImpl = sdkComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.activityComponentImpl = activityComponentImpl;
            initialize();
        }
    }

    /**
     * Onboarding screen scope with a single view model factory.
     */
    private static final class LoginOnBoardingComponentImpl implements LoginOnBoardingComponent {
        private onboardingvm.LoginOnBoardingViewModelDelegateFactory loginOnBoardingViewModelDelegateFactory;
        private Provider loginOnBoardingViewModelFactoryProvider;
        private final LoginOnBoardingComponentImpl loginOnBoardingComponentImpl = this;
        private final SdkComponentImpl sdkComponentImpl;
        private final SessionComponentImpl sessionComponentImpl;
        private final ActivityComponentImpl activityComponentImpl;

        private void initialize() {
            // Onboarding uses auth feature access, the feature map and the payment flow
            // coordinator.
            loginOnBoardingViewModelFactoryProvider = com.yandex.pay.inapps.presentation.features.onboarding
                    .LoginOnBoardingViewModelFactoryImpl.create(
                            loginOnBoardingViewModelDelegateFactory = onboardingvm
                                    .LoginOnBoardingViewModelDelegateFactory.create(
                                            sdkComponentImpl.storeConfigProvider,
                                            activityComponentImpl.fullscreenRouterProvider,
                                            activityComponentImpl.authFeatureAccessProvider,
                                            activityComponentImpl.featuresProvider,
                                            sessionComponentImpl.sessionAnalyticsProvider,
                                            activityComponentImpl.paymentFlowCoordinatorProvider));
        }

        @Override
        public LoginOnBoardingViewModel.Factory loginOnBoardingViewModelFactory() {
            return (LoginOnBoardingViewModel.Factory) loginOnBoardingViewModelFactoryProvider.get();
        }

        private LoginOnBoardingComponentImpl(SdkComponentImpl sdkComponentImpl,
                SessionComponentImpl sessionComponentImpl, ActivityComponentImpl activityComponentImpl) {
            this.sdkComponentImpl = sdkComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.activityComponentImpl = activityComponentImpl;
            initialize();
        }
    }

    /**
     * Split error screen scope; it reads the activity error details store that TFA also receives.
     */
    private static final class ErrorComponentImpl implements ErrorComponent {
        private spliterrorvm.SplitErrorViewModelDelegateFactory splitErrorViewModelDelegateFactory;
        private Provider splitErrorViewModelFactoryProvider;
        private final ErrorComponentImpl errorComponentImpl = this;
        private final SdkComponentImpl sdkComponentImpl;
        private final SessionComponentImpl sessionComponentImpl;
        private final ActivityComponentImpl activityComponentImpl;

        private void initialize() {
            splitErrorViewModelFactoryProvider = com.yandex.pay.inapps.base.presentation.features.error.split
                    .SplitErrorViewModelFactoryImpl.create(
                            splitErrorViewModelDelegateFactory = spliterrorvm.SplitErrorViewModelDelegateFactory.create(
                                    sdkComponentImpl.storeConfigProvider, activityComponentImpl.fullscreenRouterProvider,
                                    activityComponentImpl.errorDetailsStoreProvider));
        }

        @Override
        public SplitErrorViewModel.Factory splitErrorViewModelFactory() {
            return (SplitErrorViewModel.Factory) splitErrorViewModelFactoryProvider.get();
        }

        private ErrorComponentImpl(SdkComponentImpl sdkComponentImpl, SessionComponentImpl sessionComponentImpl,
                ActivityComponentImpl activityComponentImpl) {
            this.sdkComponentImpl = sdkComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.activityComponentImpl = activityComponentImpl;
            initialize();
        }
    }

    /**
     * User settings scope, with a three-step use case chain for payment options and a preferences
     * use case.
     */
    private static final class UserSettingsComponentImpl implements UserSettingsComponent {
        private Provider getPaymentOptionsUseCaseProvider;
        private Provider observePaymentOptionsUseCaseProvider;
        private Provider settingsItemsUseCaseProvider;
        private Provider settingsPreferencesUseCaseProvider;
        private usersettingsvm.UserSettingsViewModelDelegateFactory userSettingsViewModelDelegateFactory;
        private Provider userSettingsViewModelFactoryProvider;
        private usersettingsvm.WizardSettingsViewModelDelegateFactory wizardSettingsViewModelDelegateFactory;
        private Provider wizardSettingsViewModelFactoryProvider;
        private final UserSettingsComponentImpl userSettingsComponentImpl = this;
        private final SdkComponentImpl sdkComponentImpl;
        private final SessionComponentImpl sessionComponentImpl;
        private final ActivityComponentImpl activityComponentImpl;

        private void initialize() {
            // Get reads the session payment options store, observe wraps get, and settings items
            // wraps observe.
            getPaymentOptionsUseCaseProvider = settingsusecases.GetPaymentOptionsUseCaseFactory.create(
                    sdkComponentImpl.dispatchersProvider, sessionComponentImpl.paymentOptionsStoreProvider);
            observePaymentOptionsUseCaseProvider = settingsusecases.ObservePaymentOptionsUseCaseFactory.create(
                    sdkComponentImpl.dispatchersProvider, getPaymentOptionsUseCaseProvider);
            settingsItemsUseCaseProvider = settingsusecases.SettingsItemsUseCaseFactory.create(
                    sdkComponentImpl.dispatchersProvider, observePaymentOptionsUseCaseProvider);
            // Settings preferences read the session preferences, the same object the token storage
            // uses.
            settingsPreferencesUseCaseProvider = settingsprefs.SettingsPreferencesUseCaseFactory.create(
                    sessionComponentImpl.preferencesProvider);
            // The user settings delegate takes the session DefaultCardUseCase binding, so its
            // default card store is shared with the payment methods observer.
            userSettingsViewModelFactoryProvider = com.yandex.pay.inapps.base.presentation.features.usersettings
                    .UserSettingsViewModelFactoryImpl.create(
                            userSettingsViewModelDelegateFactory = usersettingsvm.UserSettingsViewModelDelegateFactory
                                    .create(activityComponentImpl.fullscreenRouterProvider,
                                            sdkComponentImpl.storeConfigProvider,
                                            activityComponentImpl.authFeatureAccessProvider,
                                            sessionComponentImpl.defaultCardUseCaseProvider,
                                            settingsItemsUseCaseProvider,
                                            sessionComponentImpl.sessionAnalyticsProvider,
                                            settingsPreferencesUseCaseProvider,
                                            activityComponentImpl.featuresProvider));
            // The wizard delegate reads the payment session and session state, not the settings
            // use cases.
            wizardSettingsViewModelFactoryProvider = com.yandex.pay.inapps.base.presentation.features.usersettings
                    .WizardSettingsViewModelFactoryImpl.create(
                            wizardSettingsViewModelDelegateFactory = usersettingsvm
                                    .WizardSettingsViewModelDelegateFactory.create(
                                            activityComponentImpl.fullscreenRouterProvider,
                                            sdkComponentImpl.storeConfigProvider,
                                            sessionComponentImpl.paymentSessionProvider,
                                            sessionComponentImpl.sessionStateProvider,
                                            activityComponentImpl.errorFormatterProvider));
        }

        @Override
        public WizardSettingsViewModel.Factory wizardSettingsViewModelFactory() {
            return (WizardSettingsViewModel.Factory) wizardSettingsViewModelFactoryProvider.get();
        }

        @Override
        public UserSettingsViewModel.Factory userSettingsViewModelFactory() {
            return (UserSettingsViewModel.Factory) userSettingsViewModelFactoryProvider.get();
        }

        private UserSettingsComponentImpl(SdkComponentImpl sdkComponentImpl,
                SessionComponentImpl sessionComponentImpl, ActivityComponentImpl activityComponentImpl) {
            this.sdkComponentImpl = sdkComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.activityComponentImpl = activityComponentImpl;
            initialize();
        }
    }

    /**
     * Bottom sheet host scope. It receives the activity plugin set provider and the bottom sheet
     * navigator holder.
     */
    private static final class BottomSheetNavComponentImpl implements BottomSheetNavComponent {
        private bottomsheetvm.BottomSheetNavViewModelDelegateFactory bottomSheetNavViewModelDelegateFactory;
        private Provider bottomSheetNavViewModelFactoryProvider;
        private final BottomSheetNavComponentImpl bottomSheetNavComponentImpl = this;
        private final SdkComponentImpl sdkComponentImpl;
        private final SessionComponentImpl sessionComponentImpl;
        private final ActivityComponentImpl activityComponentImpl;

        private void initialize() {
            bottomSheetNavViewModelFactoryProvider = com.yandex.pay.inapps.base.presentation.navigation.bottomsheet
                    .BottomSheetNavViewModelFactoryImpl.create(
                            bottomSheetNavViewModelDelegateFactory = bottomsheetvm
                                    .BottomSheetNavViewModelDelegateFactory.create(
                                            activityComponentImpl.bottomSheetRouterProvider,
                                            sdkComponentImpl.storeConfigProvider,
                                            activityComponentImpl.bottomSheetNavigatorHolderProvider,
                                            activityComponentImpl.featuresProvider,
                                            activityComponentImpl.activityPluginsProvider));
        }

        @Override
        public BottomSheetNavViewModel.Factory bottomSheetNavViewModelFactory() {
            return (BottomSheetNavViewModel.Factory) bottomSheetNavViewModelFactoryProvider.get();
        }

        private BottomSheetNavComponentImpl(SdkComponentImpl sdkComponentImpl,
                SessionComponentImpl sessionComponentImpl, ActivityComponentImpl activityComponentImpl) {
            this.sdkComponentImpl = sdkComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.activityComponentImpl = activityComponentImpl;
            initialize();
        }
    }

    /**
     * Split info scope; it needs only the router, store config and features.
     */
    private static final class SplitInfoComponentImpl implements SplitInfoComponent {
        private splitinfovm.SplitInfoViewModelDelegateFactory splitInfoViewModelDelegateFactory;
        private Provider splitInfoViewModelFactoryProvider;
        private final SplitInfoComponentImpl splitInfoComponentImpl = this;
        private final SdkComponentImpl sdkComponentImpl;
        private final SessionComponentImpl sessionComponentImpl;
        private final ActivityComponentImpl activityComponentImpl;

        private void initialize() {
            splitInfoViewModelFactoryProvider = com.yandex.pay.inapps.base.presentation.features.payment.split
                    .splitinfo.presentation.SplitInfoViewModelFactoryImpl.create(
                            splitInfoViewModelDelegateFactory = splitinfovm.SplitInfoViewModelDelegateFactory.create(
                                    activityComponentImpl.fullscreenRouterProvider,
                                    sdkComponentImpl.storeConfigProvider, activityComponentImpl.featuresProvider));
        }

        @Override
        public SplitInfoViewModel.Factory splitInfoViewModelFactory() {
            return (SplitInfoViewModel.Factory) splitInfoViewModelFactoryProvider.get();
        }

        private SplitInfoComponentImpl(SdkComponentImpl sdkComponentImpl, SessionComponentImpl sessionComponentImpl,
                ActivityComponentImpl activityComponentImpl) {
            this.sdkComponentImpl = sdkComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.activityComponentImpl = activityComponentImpl;
            initialize();
        }
    }

    /**
     * Cart screen scope, with analytics and the feature map.
     */
    private static final class CartComponentImpl implements CartComponent {
        private cartvm.CartViewModelDelegateFactory cartViewModelDelegateFactory;
        private Provider cartViewModelFactoryProvider;
        private final CartComponentImpl cartComponentImpl = this;
        private final SdkComponentImpl sdkComponentImpl;
        private final SessionComponentImpl sessionComponentImpl;
        private final ActivityComponentImpl activityComponentImpl;

        private void initialize() {
            cartViewModelFactoryProvider = com.yandex.pay.inapps.base.presentation.features.cart.impl.presentation
                    .CartViewModelFactoryImpl.create(
                            cartViewModelDelegateFactory = cartvm.CartViewModelDelegateFactory.create(
                                    activityComponentImpl.fullscreenRouterProvider,
                                    sdkComponentImpl.storeConfigProvider,
                                    sessionComponentImpl.sessionAnalyticsProvider,
                                    activityComponentImpl.featuresProvider));
        }

        @Override
        public CartViewModel.Factory cartViewModelFactory() {
            return (CartViewModel.Factory) cartViewModelFactoryProvider.get();
        }

        private CartComponentImpl(SdkComponentImpl sdkComponentImpl, SessionComponentImpl sessionComponentImpl,
                ActivityComponentImpl activityComponentImpl) {
            this.sdkComponentImpl = sdkComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.activityComponentImpl = activityComponentImpl;
            initialize();
        }
    }

    /**
     * External link scope; it receives the root web view facade provider.
     */
    private static final class ExternalLinkComponentImpl implements ExternalLinkComponent {
        private externallinkvm.ExternalLinkViewModelDelegateFactory externalLinkViewModelDelegateFactory;
        private Provider externalLinkViewModelFactoryProvider;
        private final ExternalLinkComponentImpl externalLinkComponentImpl = this;
        private final SdkComponentImpl sdkComponentImpl;
        private final SessionComponentImpl sessionComponentImpl;
        private final ActivityComponentImpl activityComponentImpl;

        private void initialize() {
            externalLinkViewModelFactoryProvider = com.yandex.pay.inapps.base.presentation.features.externallink
                    .ExternalLinkViewModelFactoryImpl.create(
                            externalLinkViewModelDelegateFactory = externallinkvm.ExternalLinkViewModelDelegateFactory
                                    .create(sdkComponentImpl.storeConfigProvider,
                                            activityComponentImpl.fullscreenRouterProvider,
                                            sdkComponentImpl.webViewFacadeProviderProvider));
        }

        @Override
        public ExternalLinkViewModel.Factory externalLinkViewModelFactory() {
            return (ExternalLinkViewModel.Factory) externalLinkViewModelFactoryProvider.get();
        }

        private ExternalLinkComponentImpl(SdkComponentImpl sdkComponentImpl,
                SessionComponentImpl sessionComponentImpl, ActivityComponentImpl activityComponentImpl) {
            this.sdkComponentImpl = sdkComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.activityComponentImpl = activityComponentImpl;
            initialize();
        }
    }

    /**
     * Cashback info scope, including the error formatter.
     */
    private static final class CashbackComponentImpl implements CashbackComponent {
        private cashbackvm.CashbackViewModelDelegateFactory cashbackViewModelDelegateFactory;
        private Provider cashbackViewModelFactoryProvider;
        private final CashbackComponentImpl cashbackComponentImpl = this;
        private final SdkComponentImpl sdkComponentImpl;
        private final SessionComponentImpl sessionComponentImpl;
        private final ActivityComponentImpl activityComponentImpl;

        private void initialize() {
            cashbackViewModelFactoryProvider = com.yandex.pay.inapps.base.presentation.features.cashbackinfo
                    .CashbackViewModelFactoryImpl.create(
                            cashbackViewModelDelegateFactory = cashbackvm.CashbackViewModelDelegateFactory.create(
                                    sdkComponentImpl.storeConfigProvider, activityComponentImpl.fullscreenRouterProvider,
                                    sessionComponentImpl.sessionAnalyticsProvider,
                                    activityComponentImpl.featuresProvider,
                                    activityComponentImpl.errorFormatterProvider));
        }

        @Override
        public CashbackViewModel.Factory cashbackViewModelFactory() {
            return (CashbackViewModel.Factory) cashbackViewModelFactoryProvider.get();
        }

        private CashbackComponentImpl(SdkComponentImpl sdkComponentImpl, SessionComponentImpl sessionComponentImpl,
                ActivityComponentImpl activityComponentImpl) {
            this.sdkComponentImpl = sdkComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.activityComponentImpl = activityComponentImpl;
            initialize();
        }
    }

    /**
     * Holds the three parent components. Each create() returns a new SplashComponentImpl, and
     * nothing is cached between calls.
     */
    private static final class SplashComponentFactory implements SplashComponent.Factory {
        private final SdkComponentImpl sdkComponentImpl;
        private final SessionComponentImpl sessionComponentImpl;
        private final ActivityComponentImpl activityComponentImpl;

        @Override
        public SplashComponent create() {
            return new SplashComponentImpl(sdkComponentImpl, sessionComponentImpl, activityComponentImpl);
        }

        private SplashComponentFactory(SdkComponentImpl sdkComponentImpl, SessionComponentImpl sessionComponentImpl,
                ActivityComponentImpl activityComponentImpl) {
            this.sdkComponentImpl = sdkComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.activityComponentImpl = activityComponentImpl;
        }
    }

    /**
     * Each create() builds a new PaymentComponentImpl, so card input state and code challenge
     * interactor are not shared between two payment components.
     */
    private static final class PaymentComponentFactory implements PaymentComponent.Factory {
        private final SdkComponentImpl sdkComponentImpl;
        private final SessionComponentImpl sessionComponentImpl;
        private final ActivityComponentImpl activityComponentImpl;

        @Override
        public PaymentComponent create() {
            return new PaymentComponentImpl(sdkComponentImpl, sessionComponentImpl, activityComponentImpl);
        }

        private PaymentComponentFactory(SdkComponentImpl sdkComponentImpl, SessionComponentImpl sessionComponentImpl,
                ActivityComponentImpl activityComponentImpl) {
            this.sdkComponentImpl = sdkComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.activityComponentImpl = activityComponentImpl;
        }
    }

    /**
     * Each create() gives a new web view component with fresh use case bindings over the shared
     * YPayApi.
     */
    private static final class PaymentWebViewComponentFactory implements PaymentWebViewComponent.Factory {
        private final SdkComponentImpl sdkComponentImpl;
        private final SessionComponentImpl sessionComponentImpl;
        private final ActivityComponentImpl activityComponentImpl;

        @Override
        public PaymentWebViewComponent create() {
            return new PaymentWebViewComponentImpl(sdkComponentImpl, sessionComponentImpl, activityComponentImpl);
        }

        private PaymentWebViewComponentFactory(SdkComponentImpl sdkComponentImpl,
                SessionComponentImpl sessionComponentImpl, ActivityComponentImpl activityComponentImpl) {
            this.sdkComponentImpl = sdkComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.activityComponentImpl = activityComponentImpl;
        }
    }

    /**
     * A new onboarding component per create(), with no per-factory caching.
     */
    private static final class LoginOnBoardingComponentFactory implements LoginOnBoardingComponent.Factory {
        private final SdkComponentImpl sdkComponentImpl;
        private final SessionComponentImpl sessionComponentImpl;
        private final ActivityComponentImpl activityComponentImpl;

        @Override
        public LoginOnBoardingComponent create() {
            return new LoginOnBoardingComponentImpl(sdkComponentImpl, sessionComponentImpl, activityComponentImpl);
        }

        private LoginOnBoardingComponentFactory(SdkComponentImpl sdkComponentImpl,
                SessionComponentImpl sessionComponentImpl, ActivityComponentImpl activityComponentImpl) {
            this.sdkComponentImpl = sdkComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.activityComponentImpl = activityComponentImpl;
        }
    }

    /**
     * A new error component per create(); error details stay shared through the activity.
     */
    private static final class ErrorComponentFactory implements ErrorComponent.Factory {
        private final SdkComponentImpl sdkComponentImpl;
        private final SessionComponentImpl sessionComponentImpl;
        private final ActivityComponentImpl activityComponentImpl;

        @Override
        public ErrorComponent create() {
            return new ErrorComponentImpl(sdkComponentImpl, sessionComponentImpl, activityComponentImpl);
        }

        private ErrorComponentFactory(SdkComponentImpl sdkComponentImpl, SessionComponentImpl sessionComponentImpl,
                ActivityComponentImpl activityComponentImpl) {
            this.sdkComponentImpl = sdkComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.activityComponentImpl = activityComponentImpl;
        }
    }

    /**
     * A new user settings component per create(); the stores behind it live in the session.
     */
    private static final class UserSettingsComponentFactory implements UserSettingsComponent.Factory {
        private final SdkComponentImpl sdkComponentImpl;
        private final SessionComponentImpl sessionComponentImpl;
        private final ActivityComponentImpl activityComponentImpl;

        @Override
        public UserSettingsComponent create() {
            return new UserSettingsComponentImpl(sdkComponentImpl, sessionComponentImpl, activityComponentImpl);
        }

        private UserSettingsComponentFactory(SdkComponentImpl sdkComponentImpl,
                SessionComponentImpl sessionComponentImpl, ActivityComponentImpl activityComponentImpl) {
            this.sdkComponentImpl = sdkComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.activityComponentImpl = activityComponentImpl;
        }
    }

    /**
     * A new bottom sheet component per create(), over the same activity plugins and navigator
     * holder.
     */
    private static final class BottomSheetNavComponentFactory implements BottomSheetNavComponent.Factory {
        private final SdkComponentImpl sdkComponentImpl;
        private final SessionComponentImpl sessionComponentImpl;
        private final ActivityComponentImpl activityComponentImpl;

        @Override
        public BottomSheetNavComponent create() {
            return new BottomSheetNavComponentImpl(sdkComponentImpl, sessionComponentImpl, activityComponentImpl);
        }

        private BottomSheetNavComponentFactory(SdkComponentImpl sdkComponentImpl,
                SessionComponentImpl sessionComponentImpl, ActivityComponentImpl activityComponentImpl) {
            this.sdkComponentImpl = sdkComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.activityComponentImpl = activityComponentImpl;
        }
    }

    /**
     * A new split info component per create().
     */
    private static final class SplitInfoComponentFactory implements SplitInfoComponent.Factory {
        private final SdkComponentImpl sdkComponentImpl;
        private final SessionComponentImpl sessionComponentImpl;
        private final ActivityComponentImpl activityComponentImpl;

        @Override
        public SplitInfoComponent create() {
            return new SplitInfoComponentImpl(sdkComponentImpl, sessionComponentImpl, activityComponentImpl);
        }

        private SplitInfoComponentFactory(SdkComponentImpl sdkComponentImpl,
                SessionComponentImpl sessionComponentImpl, ActivityComponentImpl activityComponentImpl) {
            this.sdkComponentImpl = sdkComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.activityComponentImpl = activityComponentImpl;
        }
    }

    /**
     * A new cart component per create().
     */
    private static final class CartComponentFactory implements CartComponent.Factory {
        private final SdkComponentImpl sdkComponentImpl;
        private final SessionComponentImpl sessionComponentImpl;
        private final ActivityComponentImpl activityComponentImpl;

        @Override
        public CartComponent create() {
            return new CartComponentImpl(sdkComponentImpl, sessionComponentImpl, activityComponentImpl);
        }

        private CartComponentFactory(SdkComponentImpl sdkComponentImpl, SessionComponentImpl sessionComponentImpl,
                ActivityComponentImpl activityComponentImpl) {
            this.sdkComponentImpl = sdkComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.activityComponentImpl = activityComponentImpl;
        }
    }

    /**
     * A new external link component per create().
     */
    private static final class ExternalLinkComponentFactory implements ExternalLinkComponent.Factory {
        private final SdkComponentImpl sdkComponentImpl;
        private final SessionComponentImpl sessionComponentImpl;
        private final ActivityComponentImpl activityComponentImpl;

        @Override
        public ExternalLinkComponent create() {
            return new ExternalLinkComponentImpl(sdkComponentImpl, sessionComponentImpl, activityComponentImpl);
        }

        private ExternalLinkComponentFactory(SdkComponentImpl sdkComponentImpl,
                SessionComponentImpl sessionComponentImpl, ActivityComponentImpl activityComponentImpl) {
            this.sdkComponentImpl = sdkComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.activityComponentImpl = activityComponentImpl;
        }
    }

    /**
     * A new cashback component per create().
     */
    private static final class CashbackComponentFactory implements CashbackComponent.Factory {
        private final SdkComponentImpl sdkComponentImpl;
        private final SessionComponentImpl sessionComponentImpl;
        private final ActivityComponentImpl activityComponentImpl;

        @Override
        public CashbackComponent create() {
            return new CashbackComponentImpl(sdkComponentImpl, sessionComponentImpl, activityComponentImpl);
        }

        private CashbackComponentFactory(SdkComponentImpl sdkComponentImpl, SessionComponentImpl sessionComponentImpl,
                ActivityComponentImpl activityComponentImpl) {
            this.sdkComponentImpl = sdkComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.activityComponentImpl = activityComponentImpl;
        }
    }

    /**
     * Builds one activity component per PaymentData. It keeps only the root and session
     * references, so activities share session bindings.
     */
    private static final class ActivityComponentFactory implements YPayActivityComponentImpl.Factory {
        private final SdkComponentImpl sdkComponentImpl;
        private final SessionComponentImpl sessionComponentImpl;

        @Override
        public YPayActivityComponentImpl create(PaymentData data, Set set) {
            // Both arguments must be non-null; a null one throws NullPointerException before any
            // module is created.
            dagger.internal.Preconditions.checkNotNull(data);
            dagger.internal.Preconditions.checkNotNull(set);
            // Every module is created new for each activity, so feature and plugin objects from
            // module provide methods belong to that activity only.
            return new ActivityComponentImpl(sdkComponentImpl, sessionComponentImpl,
                    new app.di.providers.NavigationModule(), new basefeatures.CashbackFeatureModule(),
                    new appfeatures.PaymentFeatureModule(), new basefeatures.CartFeatureModule(),
                    new appfeatures.AuthorizationFeatureModule(), new basefeatures.ExternalLinkFeatureModule(),
                    new appfeatures.PaymentWebViewFeatureModule(), new basefeatures.BottomSheetNavFeatureModule(),
                    new basefeatures.UserSettingsFeatureModule(), new basefeatures.SplitInfoFeatureModule(),
                    new basefeatures.ErrorFeatureModule(), new nfcdi.NfcFeatureModule(),
                    new authfeaturedi.AuthFeatureModule(), data, set);
        }

        private ActivityComponentFactory(SdkComponentImpl sdkComponentImpl,
                SessionComponentImpl sessionComponentImpl) {
            this.sdkComponentImpl = sdkComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
        }
    }

    /**
     * Creates session components for one root. The SessionManager receives instances of this class
     * through the root's uncached provider.
     */
    private static final class SessionComponentFactory implements SessionComponent.Factory {
        private final SdkComponentImpl sdkComponentImpl;

        @Override
        public SessionComponent create(PaymentSessionKey key, BaseConfig config) {
            // Both arguments must be non-null; otherwise a NullPointerException is thrown before
            // any session wiring starts.
            dagger.internal.Preconditions.checkNotNull(key);
            dagger.internal.Preconditions.checkNotNull(config);
            // Each session gets its own NetworkSessionModule and AuthModule, so cached clients,
            // tokens and analytics never cross sessions.
            return new SessionComponentImpl(sdkComponentImpl, new networkdi.NetworkSessionModule(),
                    new authdi.AuthModule(), key, config);
        }

        private SessionComponentFactory(SdkComponentImpl sdkComponentImpl) {
            this.sdkComponentImpl = sdkComponentImpl;
        }
    }
}
