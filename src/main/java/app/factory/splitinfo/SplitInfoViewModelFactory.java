/*
 * Creates SplitInfoViewModel instances by mixing injected values with one value supplied per call.
 * The router, store config and extras map come from providers stored at construction. The
 * SavedStateHandle is passed in by the caller each time, because it belongs to the specific view
 * model being created.
 */
package app.factory.splitinfo;

import androidx.lifecycle.SavedStateHandle;

import com.yandex.pay.inapps.base.presentation.features.payment.split.splitinfo.presentation.SplitInfoViewModel;
import com.yandex.pay.inapps.core.mvi.components.StoreConfig;
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter;

import java.util.Map;

import javax.inject.Provider;

public final class SplitInfoViewModelFactory {
    private final Provider<FullscreenRouter> router;
    private final Provider<StoreConfig> config;
    private final Provider<Map> extras;

    public SplitInfoViewModelFactory(Provider<FullscreenRouter> router, Provider<StoreConfig> config, Provider<Map> extras) {
        this.router = router;
        this.config = config;
        this.extras = extras;
    }

    public static SplitInfoViewModelFactory create(Provider<FullscreenRouter> router, Provider<StoreConfig> config, Provider<Map> extras) {
        return new SplitInfoViewModelFactory(router, config, extras);
    }

    /**
     * The extras map is a raw Map and is passed through unchanged. The argument order must stay in
     * line with the SplitInfoViewModel constructor.
     */
    public static SplitInfoViewModel newInstance(FullscreenRouter router, StoreConfig config, Map extras, SavedStateHandle stateHandle) {
        return new SplitInfoViewModel(router, config, extras, stateHandle);
    }

    /**
     * All three providers are read on every call, together with the caller's handle, so each call
     * returns a new view model.
     */
    public SplitInfoViewModel createViewModel(SavedStateHandle stateHandle) {
        return newInstance(router.get(), config.get(), extras.get(), stateHandle);
    }
}
