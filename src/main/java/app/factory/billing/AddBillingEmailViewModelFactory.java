/*
 * Creates AddBillingEmailViewModel instances from a StoreConfig provider and a FullscreenRouter
 * provider. The class does not implement Factory, so callers use createViewModel rather than get.
 * Each call reads both providers and builds a new view model through newInstance.
 */
package app.factory.billing;

import com.yandex.pay.inapps.core.mvi.components.StoreConfig;
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter;
import com.yandex.pay.inapps.presentation.features.paymentflow.billingemail.AddBillingEmailViewModel;

import javax.inject.Provider;

public final class AddBillingEmailViewModelFactory {
    private final Provider<StoreConfig> config;
    private final Provider<FullscreenRouter> router;

    public AddBillingEmailViewModelFactory(Provider<StoreConfig> config, Provider<FullscreenRouter> router) {
        this.config = config;
        this.router = router;
    }

    public static AddBillingEmailViewModelFactory create(Provider<StoreConfig> config, Provider<FullscreenRouter> router) {
        return new AddBillingEmailViewModelFactory(config, router);
    }

    public static AddBillingEmailViewModel newInstance(StoreConfig config, FullscreenRouter router) {
        return new AddBillingEmailViewModel(config, router);
    }

    /**
     * Returns a new view model on every call. Callers that need a single instance must keep it
     * themselves.
     */
    public AddBillingEmailViewModel createViewModel() {
        return newInstance(config.get(), router.get());
    }
}
