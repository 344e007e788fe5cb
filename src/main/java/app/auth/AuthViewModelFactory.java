/*
 * Builds AuthViewModel from six stored providers plus a SavedStateHandle that is only available
 * when the view model is created. createViewModel resolves every provider at that moment and hands
 * all seven values to newInstance, which calls the constructor.
 */
package app.auth;

import androidx.lifecycle.SavedStateHandle;

import app.factory.viewmodel.MetricaReporter2;

import com.yandex.pay.inapps.core.auth.repository.IAuthFacade;
import com.yandex.pay.inapps.core.mvi.components.StoreConfig;
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter;
import com.yandex.pay.inapps.feature.auth.impl.internal.events.InternalAuthEventsEmitter;
import com.yandex.pay.inapps.feature.auth.impl.internal.presentation.AuthViewModel;

import javax.inject.Provider;

public final class AuthViewModelFactory {
    private final Provider<MetricaReporter2> dependencyProvider;
    private final Provider<InternalAuthEventsEmitter> emitterProvider;
    private final Provider<IAuthFacade> facadeProvider;
    private final Provider<FullscreenRouter> routerProvider;
    private final Provider<YandexAuthContract> sessionProvider;
    private final Provider<StoreConfig> storeConfigProvider;

    /**
     * Providers arrive in the order store config, router, reporter, facade, YandexAuthContract,
     * emitter. Each is stored in its matching field; create takes the same order.
     */
    public AuthViewModelFactory(Provider<StoreConfig> provider, Provider<FullscreenRouter> provider2, Provider<MetricaReporter2> provider3, Provider<IAuthFacade> provider4, Provider<YandexAuthContract> provider5, Provider<InternalAuthEventsEmitter> provider6) {
        this.storeConfigProvider = provider;
        this.routerProvider = provider2;
        this.dependencyProvider = provider3;
        this.facadeProvider = provider4;
        this.sessionProvider = provider5;
        this.emitterProvider = provider6;
    }

    public static AuthViewModelFactory create(Provider<StoreConfig> provider, Provider<FullscreenRouter> provider2, Provider<MetricaReporter2> provider3, Provider<IAuthFacade> provider4, Provider<YandexAuthContract> provider5, Provider<InternalAuthEventsEmitter> provider6) {
        return new AuthViewModelFactory(provider, provider2, provider3, provider4, provider5, provider6);
    }

    /**
     * Builds the view model from values that are already resolved. SavedStateHandle comes first
     * and the rest follow the provider order, so it needs no providers at all.
     */
    public static AuthViewModel newInstance(SavedStateHandle savedStateHandle, StoreConfig storeConfig, FullscreenRouter fullscreenRouter, MetricaReporter2 metricaReporter2, IAuthFacade iAuthFacade, YandexAuthContract yandexAuthContract, InternalAuthEventsEmitter internalAuthEventsEmitter) {
        return new AuthViewModel(savedStateHandle, storeConfig, fullscreenRouter, metricaReporter2, iAuthFacade, yandexAuthContract, internalAuthEventsEmitter);
    }

    /**
     * Calls get on each of the six providers once per call, so each view model gets whatever they
     * return at that moment. Whether that is a fresh or a shared instance depends on how each
     * provider is scoped.
     */
    public AuthViewModel createViewModel(SavedStateHandle savedStateHandle) {
        return newInstance(savedStateHandle, this.storeConfigProvider.get(), this.routerProvider.get(), this.dependencyProvider.get(), this.facadeProvider.get(), this.sessionProvider.get(), this.emitterProvider.get());
    }
}
