/*
 * Builds the external-link view model from three injected dependencies plus a SavedStateHandle
 * that the caller supplies for each creation. The constructor stores the providers. Each
 * createViewModel call pulls fresh values from all three and passes them, with the handle, to
 * newInstance, which constructs a new view model every time. The class implements no Dagger
 * interface, so callers reach it through createViewModel.
 */
package viewmodel;

import androidx.lifecycle.SavedStateHandle;

import com.yandex.pay.inapps.base.presentation.features.externallink.ExternalLinkViewModel;
import com.yandex.pay.inapps.core.mvi.components.StoreConfig;
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter;
import com.yandex.pay.inapps.feature.webview.api.WebViewFacadeProvider;

import javax.inject.Provider;

public final class ExternalLinkViewModelFactory {
    private final Provider<StoreConfig> configProvider;
    private final Provider<FullscreenRouter> routerProvider;
    private final Provider<WebViewFacadeProvider> facadeProvider;

    public ExternalLinkViewModelFactory(Provider<StoreConfig> configProvider, Provider<FullscreenRouter> routerProvider, Provider<WebViewFacadeProvider> facadeProvider) {
        this.configProvider = configProvider;
        this.routerProvider = routerProvider;
        this.facadeProvider = facadeProvider;
    }

    public static ExternalLinkViewModelFactory create(
            Provider<StoreConfig> configProvider,
            Provider<FullscreenRouter> routerProvider,
            Provider<WebViewFacadeProvider> facadeProvider) {
        return new ExternalLinkViewModelFactory(configProvider, routerProvider, facadeProvider);
    }

    /**
     * Argument order matches the view model constructor: config, handle, router, then web view
     * facade. The handle is the only argument that comes from the caller rather than from a
     * provider.
     */
    public static ExternalLinkViewModel newInstance(StoreConfig config, SavedStateHandle handle, FullscreenRouter router, WebViewFacadeProvider facadeProvider) {
        return new ExternalLinkViewModel(config, handle, router, facadeProvider);
    }

    public ExternalLinkViewModel createViewModel(SavedStateHandle handle) {
        return newInstance(configProvider.get(), handle, routerProvider.get(), facadeProvider.get());
    }
}
