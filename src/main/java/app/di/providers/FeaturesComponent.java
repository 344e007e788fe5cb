/*
 * Declares, as abstract getters, what the feature layer can take from the dependency graph: the
 * activity view-model factory, one factory each for the onboarding, payment, payment web view and
 * splash components, the set of feature graphs, and a navigation map. It extends RootComponent and
 * also stands as FeaturesDependenciesProvider and FeaturesComponentsStoreProvider, so one concrete
 * subclass has to back all three roles.
 */
package app.di.providers;

import com.yandex.pay.inapps.core.di.feature.FeatureNavigationProvider;
import com.yandex.pay.inapps.core.di.feature.FeaturesComponentsStoreProvider;
import com.yandex.pay.inapps.core.navigation.FeaturesGraph;
import com.yandex.pay.inapps.di.activity.features.FeaturesDependenciesProvider;
import com.yandex.pay.inapps.presentation.features.onboarding.di.LoginOnBoardingComponent;
import com.yandex.pay.inapps.presentation.features.paymentflow.di.PaymentComponent;
import com.yandex.pay.inapps.presentation.features.paymentwebview.di.PaymentWebViewComponent;
import com.yandex.pay.inapps.presentation.features.splashflow.di.SplashComponent;
import com.yandex.pay.inapps.presentation.main.YPayActivityViewModel;

import java.util.Map;
import java.util.Set;

import app.di.RootComponent;

public abstract class FeaturesComponent extends RootComponent implements FeaturesDependenciesProvider, FeaturesComponentsStoreProvider {
    /**
     * The graphs of the payment flow's features, and below, the navigation of the features that
     * come from outside it.
     */
    public abstract Set<FeaturesGraph> getFeatureComponents();

    public abstract YPayActivityViewModel.Factory getYPayActivityViewModelFactory();

    public abstract LoginOnBoardingComponent.Factory getLoginOnBoardingComponentFactory();

    /**
     * Keyed by Class objects, so a lookup must use the exact class the entry was stored under; a
     * subclass or interface key finds nothing.
     */
    public abstract Map<Class<?>, FeatureNavigationProvider> getFeatureMap();

    public abstract PaymentComponent.Factory getPaymentComponentFactory();

    public abstract PaymentWebViewComponent.Factory getPaymentWebViewComponentFactory();

    public abstract SplashComponent.Factory getSplashComponentFactory();
}
