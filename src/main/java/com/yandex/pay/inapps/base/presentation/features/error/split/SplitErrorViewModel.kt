/*
 * View model for the split error screen. Its state is fixed once at construction from
 * TfaCodeChallengeFailedCache.isFailed() and then passed to RouterViewModel along with the store
 * config and router.
 */
package com.yandex.pay.inapps.base.presentation.features.error.split

import com.yandex.pay.inapps.base.presentation.features.error.split.model.SplitError
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import mvi.ui.RouterViewModel
import cache.TfaCodeChallengeFailedCache

internal class SplitErrorViewModel @AssistedInject constructor(
    storeConfig: StoreConfig,
    router: FullscreenRouter,
    tfaCodeChallengeFailedCache: TfaCodeChallengeFailedCache
) : RouterViewModel<SplitError, Unit>(
    initialState = mapState(isTfaFailed = tfaCodeChallengeFailedCache.isFailed()),
    storeConfig = storeConfig,
    router = router
) {
    private companion object {
        /**
         * For example, isFailed() returning true gives TfaFailed, and false gives Unknown.
         */
        private fun mapState(isTfaFailed: Boolean): SplitError {
            return when (isTfaFailed) {
                true -> SplitError.TfaFailed
                else -> SplitError.Unknown
            }
        }
    }

    /**
     * An empty-args factory, so the fragment's dispatch calls create() without a SavedStateHandle.
     */
    @AssistedFactory
    internal interface Factory : IViewModelFactory.IEmptyArgsViewModelFactory<SplitErrorViewModel>
}
