/*
 * Reads the url argument from the saved state at construction and either publishes it as an
 * OpenUrl state, paired with a facade from WebViewFacadeProvider, or navigates back through the
 * fullscreen router when the argument is absent. Dagger assisted injection supplies the
 * SavedStateHandle through the Factory.
 */
package com.yandex.pay.inapps.base.presentation.features.externallink

import androidx.lifecycle.SavedStateHandle
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.feature.webview.api.WebViewFacadeProvider
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import mvi.ui.RouterViewModel
import store.collectIntents
import store.emitState

internal class ExternalLinkViewModel @AssistedInject constructor(
    storeConfig: StoreConfig,
    @Assisted private val savedStateHandle: SavedStateHandle,
    router: FullscreenRouter,
    private val webViewFacadeProvider: WebViewFacadeProvider,
) : RouterViewModel<ExternalLinkUiState, ExternalLinkSideEffect>(
    initialState = ExternalLinkUiState.Initial,
    storeConfig = storeConfig,
    router = router,
) {

    init {
        // Running from init means the url is read once per view model instance, not again on
        // fragment view recreation.
        loadUrl(savedStateHandle)
    }

    private fun loadUrl(savedStateHandle: SavedStateHandle) {
        collectIntents {
            // A null here, meaning no url argument was stored, leads to goBack instead of a new
            // state.
            val url = savedStateHandle.get<String>("url")

            val webViewFacade = webViewFacadeProvider.getFacade()

            if (url != null) {
                emitState {
                    ExternalLinkUiState.OpenUrl(
                        url = url,
                        webviewFacade = webViewFacade,
                    )
                }
            } else {
                // Without a url there is nothing to show, so the screen leaves rather than staying
                // in Initial.
                router.goBack()
            }
        }
    }

    @AssistedFactory
    interface Factory : IViewModelFactory.ISavedStateHandleViewModelFactory<ExternalLinkViewModel>

    companion object
}
