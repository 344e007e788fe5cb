/*
 * Base view model that builds its store once, at construction, from the given initial state and
 * config, and exposes it through StoreHost.
 */
package mvi.ui

import androidx.lifecycle.ViewModel
import store.createViewModelStore
import com.yandex.pay.inapps.core.mvi.components.Store
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.mvi.components.StoreHost

@Suppress("TooManyFunctions")
abstract class MviViewModel<STATE : Any, SIDE_EFFECT : Any>(
    initialState: STATE,
    storeConfig: StoreConfig
) : ViewModel(), StoreHost<STATE, SIDE_EFFECT> {

    override val store: Store<STATE, SIDE_EFFECT> = createViewModelStore(initialState, storeConfig)

}
