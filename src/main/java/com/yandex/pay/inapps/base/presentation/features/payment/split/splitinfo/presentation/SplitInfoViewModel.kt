/*
 * Backs the split-info screen: the initial ViewState takes the saved "isUpgraded" flag, or false
 * when it is absent. goBack and openSplitSite both act through the router. The assisted factory
 * builds instances by taking the SavedStateHandle, while Dagger injects the router, the store
 * config and the destinations map.
 */
package com.yandex.pay.inapps.base.presentation.features.payment.split.splitinfo.presentation

import androidx.lifecycle.SavedStateHandle
import com.yandex.pay.inapps.base.presentation.features.payment.split.splitinfo.SplitInfoSideEffect
import com.yandex.pay.inapps.base.presentation.navigation.api.ExternalLinkFeature
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import mvi.ui.RouterViewModel
import state.ViewState

internal class SplitInfoViewModel @AssistedInject constructor(
    router: FullscreenRouter,
    storeConfig: StoreConfig,
    private val destinations: Map<Class<*>, @JvmSuppressWildcards Any>,
    @Assisted savedStateHandle: SavedStateHandle
) : RouterViewModel<ViewState, SplitInfoSideEffect>(
    initialState = ViewState(isUpgraded = savedStateHandle["isUpgraded"] ?: false),
    storeConfig = storeConfig,
    router = router
) {

    private val savedState = savedStateHandle

    override fun goBack() {
        router.goBack()
    }

    /**
     * Replaces the chain with an external-link route for SPLIT_URL. The lookup expects an
     * ExternalLinkFeature stored under its own class key; if that key is missing, casting the null
     * throws.
     */
    fun openSplitSite() {
        router.newRootChain(
            (destinations[ExternalLinkFeature::class.java] as ExternalLinkFeature).externalLinkRoute(
                SPLIT_URL
            )
        )
    }

    @AssistedFactory
    interface Factory : IViewModelFactory.ISavedStateHandleViewModelFactory<SplitInfoViewModel>

    companion object {
        private const val SPLIT_URL = "https://installments.example"
    }
}
