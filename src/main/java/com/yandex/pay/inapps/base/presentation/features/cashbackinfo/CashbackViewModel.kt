/*
 * Backs the cashback info screen, starting from createInitialState and emitting no state changes
 * itself. It reports a show event when the fragment calls emitDefaultEffect. It reports a close
 * event before asking the router to go back.
 */
package com.yandex.pay.inapps.base.presentation.features.cashbackinfo

import analytics.CashbackCloseScreenEvent
import analytics.CashbackShowScreenEvent
import androidx.lifecycle.SavedStateHandle
import app.cashback.state.CashbackListContentState
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarDataEmitter
import com.yandex.pay.inapps.base.presentation.features.cashbackinfo.presentation.CashbackListContentSideEffect
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import app.factory.viewmodel.MetricaReporter2
import mvi.ui.RouterViewModel
import store.collectIntents

internal class CashbackViewModel @AssistedInject constructor(
    storeConfig: StoreConfig,
    @Assisted private val savedStateHandle: SavedStateHandle,
    router: FullscreenRouter,
    private val metrica: MetricaReporter2,
    private val destinations: Map<Class<*>, @JvmSuppressWildcards Any>,
    private val snackbarDataEmitter: SnackbarDataEmitter,
) : RouterViewModel<CashbackListContentState, CashbackListContentSideEffect>(
    initialState = CashbackListContentState.createInitialState(),
    storeConfig = storeConfig,
    router = router,
) {

    fun onBackClicked() {
        // Reporting before router.goBack means the close event is sent even if navigation leaves
        // the screen.
        metrica.reportEvent(CashbackCloseScreenEvent.INSTANCE)
        router.goBack()
    }

    fun emitDefaultEffect() {
        // The show event is reported inside collectIntents, each time the fragment calls this from
        // onViewCreated.
        collectIntents {
            metrica.reportEvent(CashbackShowScreenEvent.INSTANCE)
        }
    }

    /**
     * Dagger's assisted factory, which the fragment picks through the
     * ISavedStateHandleViewModelFactory branch.
     */
    @AssistedFactory
    interface Factory : IViewModelFactory.ISavedStateHandleViewModelFactory<CashbackViewModel>

    companion object
}
