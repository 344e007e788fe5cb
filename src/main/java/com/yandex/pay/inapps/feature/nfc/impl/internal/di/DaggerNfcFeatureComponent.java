/*
 * Builds the object graph for the NFC feature from NfcFeatureDependencies. The factory rejects
 * null dependencies, and initialize then wires two branches that share the reporter and NFC reader
 * providers. In the first, the routers, reporter and reader feed NfcRepositoryDelegate, which
 * backs the scanner view-model factory. In the second, the dispatchers, context and reporter feed
 * the scanner params, which produce the NfcFeature together with the same reader. Host values are
 * read lazily through adapter providers, and the reader and the feature are wrapped in
 * DoubleCheck, so each exists at most once per component.
 */
package com.yandex.pay.inapps.feature.nfc.impl.internal.di;

import android.content.Context;

import com.yandex.pay.inapps.core.navigation.bottomsheet.BottomSheetRouter;
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter;
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers;
import com.yandex.pay.inapps.feature.nfc.api.NfcFeature;
import com.yandex.pay.inapps.feature.nfc.api.NfcFeatureDependencies;
import com.yandex.pay.inapps.feature.nfc.impl.internal.presentation.NfcScannerViewModel;
import com.yandex.pay.inapps.feature.nfc.impl.internal.presentation.NfcScannerViewModelFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import app.factory.viewmodel.MetricaReporter2;

import navigation.NavigationModule;

import nfcfeature.NfcFeatureModule;

import nfcreader.NfcReaderFactory;

import nfcrepository.NfcRepositoryDelegate;

import nfcscanner.NfcFeatureFactory;
import nfcscanner.NfcScannerParamsModule;

public abstract class DaggerNfcFeatureComponent {
  public static NfcFeatureComponent.Factory factory() {
    return new NfcFeatureComponentFactory();
  }

  private static final class NfcFeatureComponentFactory implements NfcFeatureComponent.Factory {
    @Override
    public NfcFeatureComponent createComponent(NfcFeatureDependencies dependencies) {
      // A null dependencies argument throws a NullPointerException before anything is wired.
      Preconditions.checkNotNull(dependencies);
      return new NfcFeatureComponentImpl(dependencies);
    }
  }

  private static final class NfcFeatureComponentImpl implements NfcFeatureComponent {
    private final NfcFeatureComponentImpl component = this;

    private Provider<BottomSheetRouter> bottomSheetRouterProvider;

    private Provider<FullscreenRouter> fullscreenRouterProvider;

    private Provider nfcDependenciesProvider;

    private Provider<MetricaReporter2> metricaProvider;

    private Provider nfcReaderProvider;

    /**
     * Kept as a plain object rather than a provider; the scanner view-model factory holds it for
     * the life of the component.
     */
    private NfcRepositoryDelegate nfcRepositoryDelegate;

    private Provider<NfcScannerViewModel.Factory> scannerViewModelProvider;

    private Provider<CoroutineDispatchers> dispatchersProvider;

    private Provider<Context> contextProvider;

    private Provider nfcFeatureFactoryProvider;

    private Provider nfcScannerParams;

    private Provider nfcFeatureProvider;

    private Provider<NfcFeature> nfcFeatureSingletonProvider;

    private NfcFeatureComponentImpl(NfcFeatureDependencies dependencies) {
      initialize(dependencies);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final NfcFeatureDependencies dependencies) {
      this.bottomSheetRouterProvider = new BottomSheetRouterProvider(dependencies);
      this.fullscreenRouterProvider = new FullscreenRouterProvider(dependencies);
      // Combines both router providers into one before the repository delegate needs them.
      this.nfcDependenciesProvider = NavigationModule.provideNfcDependencies(bottomSheetRouterProvider, fullscreenRouterProvider);
      this.metricaProvider = new MetricaProvider(dependencies);
      // Memoized, so the repository delegate and the feature share one NFC reader built with the
      // reporter.
      this.nfcReaderProvider = DoubleCheck.provider(NfcReaderFactory.create(metricaProvider));
      this.nfcRepositoryDelegate = NfcRepositoryDelegate.create(nfcDependenciesProvider, metricaProvider, nfcReaderProvider);
      this.scannerViewModelProvider = NfcScannerViewModelFactory.create(nfcRepositoryDelegate);
      this.dispatchersProvider = new CoroutineDispatchersProvider(dependencies);
      this.contextProvider = new ContextProvider(dependencies);
      this.nfcFeatureFactoryProvider = NfcFeatureFactory.create(contextProvider);
      // The field is a raw Provider, so it is cast back to NfcFeatureFactory for this module
      // method.
      this.nfcScannerParams = NfcScannerParamsModule.provideNfcScannerParams(dispatchersProvider, (NfcFeatureFactory) nfcFeatureFactoryProvider, metricaProvider);
      this.nfcFeatureProvider = NfcFeatureModule.provideNfcFeature(nfcScannerParams, nfcReaderProvider);
      // This wrapping makes getFeature return the same NfcFeature instance on every call.
      this.nfcFeatureSingletonProvider = DoubleCheck.provider(nfcFeatureProvider);
    }

    @Override
    public NfcFeature getFeature() {
      return nfcFeatureSingletonProvider.get();
    }

    @Override
    public NfcScannerViewModel.Factory getScannerViewModelFactory() {
      // Returns the one factory wrapped by InstanceFactory, holding the delegate built in
      // initialize.
      return scannerViewModelProvider.get();
    }

    private static final class ContextProvider implements Provider<Context> {
      private final NfcFeatureDependencies dependencies;

      ContextProvider(NfcFeatureDependencies dependencies) {
        this.dependencies = dependencies;
      }

      @Override
      public Context get() {
        // Reads from dependencies on each get. A null value throws a NullPointerException only
        // then, not at component creation; the other adapters below behave the same way.
        return Preconditions.checkNotNullFromComponent(dependencies.getContext());
      }
    }

    private static final class BottomSheetRouterProvider implements Provider<BottomSheetRouter> {
      private final NfcFeatureDependencies dependencies;

      BottomSheetRouterProvider(NfcFeatureDependencies dependencies) {
        this.dependencies = dependencies;
      }

      @Override
      public BottomSheetRouter get() {
        return Preconditions.checkNotNullFromComponent(dependencies.getBottomSheetRouter());
      }
    }

    private static final class FullscreenRouterProvider implements Provider<FullscreenRouter> {
      private final NfcFeatureDependencies dependencies;

      FullscreenRouterProvider(NfcFeatureDependencies dependencies) {
        this.dependencies = dependencies;
      }

      @Override
      public FullscreenRouter get() {
        return Preconditions.checkNotNullFromComponent(dependencies.getFullscreenRouter());
      }
    }

    private static final class MetricaProvider implements Provider<MetricaReporter2> {
      private final NfcFeatureDependencies dependencies;

      MetricaProvider(NfcFeatureDependencies dependencies) {
        this.dependencies = dependencies;
      }

      @Override
      public MetricaReporter2 get() {
        return Preconditions.checkNotNullFromComponent(dependencies.getMetrica());
      }
    }

    private static final class CoroutineDispatchersProvider implements Provider<CoroutineDispatchers> {
      private final NfcFeatureDependencies dependencies;

      CoroutineDispatchersProvider(NfcFeatureDependencies dependencies) {
        this.dependencies = dependencies;
      }

      @Override
      public CoroutineDispatchers get() {
        // The dispatchers reach only the feature branch, through the scanner params.
        return Preconditions.checkNotNullFromComponent(dependencies.getDispatchers());
      }
    }
  }
}
