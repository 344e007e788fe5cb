package mvi.ui

import androidx.lifecycle.ViewModel
import mvi.store.createViewModelStore
import com.yandex.pay.inapps.core.mvi.components.Store
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.mvi.components.StoreHost

@Suppress("TooManyFunctions")
abstract class MviViewModel(
    initialState: Any,
    storeConfig: StoreConfig
) : ViewModel(), StoreHost {

    /**
     * Each view model instance owns one store, created at construction and kept for its lifetime.
     */
    private val store = createViewModelStore(initialState, storeConfig)

    override fun getStore(): Store = store

}
