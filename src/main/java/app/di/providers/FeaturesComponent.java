package app.di.providers;

import com.yandex.pay.inapps.core.di.feature.FeaturesComponentsStoreProvider;
import com.yandex.pay.inapps.di.activity.features.FeaturesDependenciesProvider;
import com.yandex.pay.inapps.presentation.features.onboarding.di.LoginOnBoardingComponent;
import com.yandex.pay.inapps.presentation.features.paymentflow.di.PaymentComponent;
import com.yandex.pay.inapps.presentation.features.paymentwebview.di.PaymentWebViewComponent;
import com.yandex.pay.inapps.presentation.features.splashflow.di.SplashComponent;
import com.yandex.pay.inapps.presentation.main.YPayActivityViewModel;

import java.util.Map;
import java.util.Set;

import app.di.RootComponent;

/**
 * The concrete subclass supplies every accessor here, while the two implemented interfaces set the
 * contract that feature code sees.
 */
public abstract class FeaturesComponent extends RootComponent implements FeaturesDependenciesProvider, FeaturesComponentsStoreProvider {
    /**
     * The Set and Map are raw types, so callers must cast their elements and a wrong type fails
     * only at run time.
     */
    public abstract Set getFeatureComponents();

    public abstract YPayActivityViewModel.Factory getYPayActivityViewModelFactory();

    public abstract LoginOnBoardingComponent.Factory getLoginOnBoardingComponentFactory();

    public abstract Map getFeatureMap();

    public abstract PaymentComponent.Factory getPaymentComponentFactory();

    public abstract PaymentWebViewComponent.Factory getPaymentWebViewComponentFactory();

    public abstract SplashComponent.Factory getSplashComponentFactory();
}
