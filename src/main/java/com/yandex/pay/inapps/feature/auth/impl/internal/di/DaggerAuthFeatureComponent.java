/*
 * Builds the object graph for the auth feature from an InitAuthDependencies instance. The factory
 * checks the dependencies for null and passes them to the component, whose constructor wires every
 * provider in one pass. Host values (fullscreen router, store config, reporter, auth facade,
 * context) are pulled lazily from the dependencies by small adapter providers. The events object,
 * the auth feature and the YandexAuthSdk are wrapped in DoubleCheck, so each is created at most
 * once per component. The two getters are the only way out of the graph: one returns the memoized
 * AuthFeature, the other the view-model factory built on the same shared providers.
 */
package com.yandex.pay.inapps.feature.auth.impl.internal.di;

import android.content.Context;

import authevents.AuthEventsModule;

import authfeature.AuthModule;

import app.auth.AuthHandlerFactory;
import authviewmodel.AuthViewModelCreator;

import com.yandex.authsdk.YandexAuthSdk;
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade;
import com.yandex.pay.inapps.core.mvi.components.StoreConfig;
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter;
import com.yandex.pay.inapps.feature.auth.api.AuthFeature;
import com.yandex.pay.inapps.feature.auth.impl.api.dependencies.InitAuthDependencies;
import com.yandex.pay.inapps.feature.auth.impl.internal.presentation.AuthViewModel;
import com.yandex.pay.inapps.feature.auth.impl.internal.presentation.AuthViewModelFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import app.factory.viewmodel.MetricaReporter2;

public abstract class DaggerAuthFeatureComponent {
  public static AuthFeatureComponent.Factory factory() {
    return new AuthFeatureComponentFactory();
  }

  private static final class AuthFeatureComponentFactory implements AuthFeatureComponent.Factory {
    @Override
    public AuthFeatureComponent create(InitAuthDependencies dependencies) {
      // A null dependencies argument fails here with a NullPointerException, before any provider
      // is built.
      Preconditions.checkNotNull(dependencies);
      return new AuthFeatureComponentImpl(dependencies);
    }
  }

  private static final class AuthFeatureComponentImpl implements AuthFeatureComponent {
    private final AuthFeatureComponentImpl component = this;

    private Provider<FullscreenRouter> fullscreenRouterProvider;

    /**
     * Raw Provider fields like this one are why initialize suppresses unchecked warnings.
     */
    private Provider coreProvider;

    private Provider authProvider;

    private Provider<AuthFeature> authFeatureProvider;

    private Provider<StoreConfig> storeConfigProvider;

    private Provider<MetricaReporter2> metricaProvider;

    private Provider<IAuthFacade> authFacadeProvider;

    private Provider<Context> contextProvider;

    private Provider<YandexAuthSdk> sdkProvider;

    private Provider presentationDependencies;

    /**
     * Held as a plain object rather than behind a provider; it is built once in initialize and
     * then captured by the view-model factory.
     */
    private AuthViewModelCreator viewModelParams;

    private Provider<AuthViewModel.Factory> viewModelFactoryProvider;

    private AuthFeatureComponentImpl(InitAuthDependencies dependencies) {
      initialize(dependencies);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final InitAuthDependencies dependencies) {
      this.fullscreenRouterProvider = new FullscreenRouterProvider(dependencies);
      // DoubleCheck memoizes the events object, so the auth feature and the view-model creator,
      // which both receive this provider, share one instance.
      this.coreProvider = DoubleCheck.provider(AuthEventsModule.provideEvents());
      this.authProvider = AuthModule.provideAuth(fullscreenRouterProvider, coreProvider);
      this.authFeatureProvider = DoubleCheck.provider(authProvider);
      this.storeConfigProvider = new StoreConfigProvider(dependencies);
      this.metricaProvider = new MetricaProvider(dependencies);
      this.authFacadeProvider = new AuthFacadeProvider(dependencies);
      this.contextProvider = new ContextProvider(dependencies);
      // The SDK is built from the context on the first get and reused after that.
      this.sdkProvider = DoubleCheck.provider(YandexAuthSdkFactory.create(contextProvider));
      this.presentationDependencies = AuthHandlerFactory.create(sdkProvider);
      // This receives the providers themselves, so the dependency adapters read from dependencies
      // only when something calls get on them.
      this.viewModelParams = AuthViewModelCreator.create(storeConfigProvider, fullscreenRouterProvider, metricaProvider, authFacadeProvider, (AuthHandlerFactory) presentationDependencies, coreProvider);
      this.viewModelFactoryProvider = AuthViewModelFactory.create(viewModelParams);
    }

    @Override
    public AuthFeature getAuthFeature() {
      // Returns the same AuthFeature on every call, because the provider is wrapped in
      // DoubleCheck.
      return authFeatureProvider.get();
    }

    @Override
    public AuthViewModel.Factory getViewModelFactory() {
      // This returns the single factory wrapped by InstanceFactory.
      return viewModelFactoryProvider.get();
    }

    private static final class ContextProvider implements Provider<Context> {
      private final InitAuthDependencies dependencies;

      ContextProvider(InitAuthDependencies dependencies) {
        this.dependencies = dependencies;
      }

      @Override
      public Context get() {
        // Reads the context from dependencies on each call. A null result throws a
        // NullPointerException at that moment, not when the component is created.
        return Preconditions.checkNotNullFromComponent(dependencies.getContext());
      }
    }

    private static final class FullscreenRouterProvider implements Provider<FullscreenRouter> {
      private final InitAuthDependencies dependencies;

      FullscreenRouterProvider(InitAuthDependencies dependencies) {
        this.dependencies = dependencies;
      }

      @Override
      public FullscreenRouter get() {
        // Same lazy, null-checked lookup as the context adapter, here for the router that both the
        // auth feature and the view model receive.
        return Preconditions.checkNotNullFromComponent(dependencies.getFullscreenRouter());
      }
    }

    private static final class StoreConfigProvider implements Provider<StoreConfig> {
      private final InitAuthDependencies dependencies;

      StoreConfigProvider(InitAuthDependencies dependencies) {
        this.dependencies = dependencies;
      }

      @Override
      public StoreConfig get() {
        // Not memoized, so every get asks dependencies again.
        return Preconditions.checkNotNullFromComponent(dependencies.getStoreConfig());
      }
    }

    private static final class MetricaProvider implements Provider<MetricaReporter2> {
      private final InitAuthDependencies dependencies;

      MetricaProvider(InitAuthDependencies dependencies) {
        this.dependencies = dependencies;
      }

      @Override
      public MetricaReporter2 get() {
        return Preconditions.checkNotNullFromComponent(dependencies.getMetrica());
      }
    }

    private static final class AuthFacadeProvider implements Provider<IAuthFacade> {
      private final InitAuthDependencies dependencies;

      AuthFacadeProvider(InitAuthDependencies dependencies) {
        this.dependencies = dependencies;
      }

      @Override
      public IAuthFacade get() {
        // A null facade surfaces only when the view-model side first asks for it.
        return Preconditions.checkNotNullFromComponent(dependencies.getAuthFacade());
      }
    }
  }
}
