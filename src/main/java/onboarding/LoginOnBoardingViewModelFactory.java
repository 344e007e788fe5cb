/*
 * Builds LoginOnBoardingViewModel instances. Six providers supply the store config, fullscreen
 * router, auth feature, feature map, MetricaReporter2 and FinishHandler, while the caller passes
 * the SavedStateHandle to get. Each get reads every provider once and constructs a new view model,
 * so the handle differs per call and everything else is whatever the providers return.
 */
package onboarding;

import finish.FinishHandler;

import androidx.lifecycle.SavedStateHandle;

import app.factory.viewmodel.MetricaReporter2;

import com.yandex.pay.inapps.core.mvi.components.StoreConfig;
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter;
import com.yandex.pay.inapps.feature.auth.api.AuthFeature;
import com.yandex.pay.inapps.presentation.features.onboarding.LoginOnBoardingViewModel;

import java.util.Map;

import javax.inject.Provider;

public final class LoginOnBoardingViewModelFactory {
    private final Provider authFeatureProvider;

    private final Provider featureMapProvider;

    private final Provider routerProvider;

    private final Provider storeConfigProvider;

    private final Provider stateProvider;

    private final Provider timerProvider;

    /**
     * Constructor order differs from field declaration order: provider feeds storeConfigProvider,
     * provider2 routerProvider, provider3 authFeatureProvider, provider4 featureMapProvider,
     * provider5 stateProvider (which yields the MetricaReporter2) and provider6 timerProvider
     * (which yields the FinishHandler).
     */
    public LoginOnBoardingViewModelFactory(Provider provider, Provider provider2, Provider provider3, Provider provider4, Provider provider5, Provider provider6) {
        this.storeConfigProvider = provider;
        this.routerProvider = provider2;
        this.authFeatureProvider = provider3;
        this.featureMapProvider = provider4;
        this.stateProvider = provider5;
        this.timerProvider = provider6;
    }

    public static LoginOnBoardingViewModelFactory create(Provider provider, Provider provider2, Provider provider3, Provider provider4, Provider provider5, Provider provider6) {
        return new LoginOnBoardingViewModelFactory(provider, provider2, provider3, provider4, provider5, provider6);
    }

    public static LoginOnBoardingViewModel newInstance(StoreConfig storeConfig, FullscreenRouter fullscreenRouter, AuthFeature authFeature, Map map, SavedStateHandle savedStateHandle, MetricaReporter2 metricaReporter2, FinishHandler finishHandler) {
        return new LoginOnBoardingViewModel(storeConfig, fullscreenRouter, authFeature, map, savedStateHandle, metricaReporter2, finishHandler);
    }

    public LoginOnBoardingViewModel get(SavedStateHandle savedStateHandle) {
        // The SavedStateHandle is the fifth of seven constructor arguments, placed between the
        // feature map and the reporter. Provider results are cast from raw types, so a wrong
        // binding fails here with a ClassCastException.
        return newInstance((StoreConfig) this.storeConfigProvider.get(), (FullscreenRouter) this.routerProvider.get(), (AuthFeature) this.authFeatureProvider.get(), (Map) this.featureMapProvider.get(), savedStateHandle, (MetricaReporter2) this.stateProvider.get(), (FinishHandler) this.timerProvider.get());
    }
}
