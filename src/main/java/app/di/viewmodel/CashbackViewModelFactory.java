/*
 * Creates CashbackViewModel instances by combining five injected providers with a SavedStateHandle
 * that is supplied only at creation time. Unlike the other factories, it does not implement
 * Factory. The caller passes the handle to createViewModel, and the remaining constructor
 * arguments come from the providers at that moment.
 */
package app.di.viewmodel;

import androidx.lifecycle.SavedStateHandle;

import app.factory.viewmodel.MetricaReporter2;

import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarDataEmitter;
import com.yandex.pay.inapps.base.presentation.features.cashbackinfo.CashbackViewModel;
import com.yandex.pay.inapps.core.mvi.components.StoreConfig;
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter;

import java.util.Map;

import javax.inject.Provider;

public final class CashbackViewModelFactory {
  private final Provider<StoreConfig> configProvider;

  private final Provider<FullscreenRouter> routerProvider;

  /**
   * Despite its name, this provider yields the MetricaReporter2 that the view model receives as
   * its reporter argument.
   */
  private final Provider<MetricaReporter2> interactorProvider;

  /**
   * Raw Map type: the provider's map is passed unchecked as the viewModels argument, so its key
   * and value types are not enforced here.
   */
  private final Provider<Map> mapProvider;

  private final Provider<SnackbarDataEmitter> emitterProvider;

  public CashbackViewModelFactory(Provider<StoreConfig> configProvider,
      Provider<FullscreenRouter> routerProvider,
      Provider<MetricaReporter2> interactorProvider,
      Provider<Map> mapProvider,
      Provider<SnackbarDataEmitter> emitterProvider) {
    this.configProvider = configProvider;
    this.routerProvider = routerProvider;
    this.interactorProvider = interactorProvider;
    this.mapProvider = mapProvider;
    this.emitterProvider = emitterProvider;
  }

  public static CashbackViewModelFactory create(
      Provider<StoreConfig> configProvider,
      Provider<FullscreenRouter> routerProvider,
      Provider<MetricaReporter2> interactorProvider,
      Provider<Map> mapProvider,
      Provider<SnackbarDataEmitter> emitterProvider) {
    return new CashbackViewModelFactory(configProvider, routerProvider, interactorProvider, mapProvider, emitterProvider);
  }

  /**
   * In the view model constructor, savedState sits second, between config and router, so its
   * position differs from the order in which the provider fields are declared.
   */
  public static CashbackViewModel newInstance(StoreConfig config, SavedStateHandle savedState,
      FullscreenRouter router, MetricaReporter2 metricaReporter,
      Map viewModels, SnackbarDataEmitter snackbarDataEmitter) {
    return new CashbackViewModel(config, savedState, router, metricaReporter, viewModels, snackbarDataEmitter);
  }

  /**
   * Each call resolves every provider afresh and combines the results with the given handle. Two
   * calls with different handles therefore yield independent view models.
   */
  public CashbackViewModel createViewModel(SavedStateHandle savedState) {
    return newInstance(configProvider.get(), savedState, routerProvider.get(), interactorProvider.get(), mapProvider.get(), emitterProvider.get());
  }
}
