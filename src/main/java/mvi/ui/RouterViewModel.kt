/*
 * Adds a router to the MVI view model. goBack goes through the overridable router() accessor, so
 * subclasses can change which router handles back navigation.
 */
package mvi.ui

import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.Router

@Suppress("TooManyFunctions")
abstract class RouterViewModel<STATE : Any, SIDE_EFFECT : Any>(
    initialState: STATE,
    storeConfig: StoreConfig,
    protected open val router: Router
) : MviViewModel<STATE, SIDE_EFFECT>(initialState, storeConfig) {

    protected open fun router(): Router = router

    open fun goBack() {
        router().goBack()
    }

}
