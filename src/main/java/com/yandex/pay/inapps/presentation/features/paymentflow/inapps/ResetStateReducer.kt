/*
 * Clears only the login popup flag; every other field of the current state carries over unchanged
 * through copy.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.inapps

import payment.state.InappsPaymentState
import store.ReducerScope

/**
 * Reducer that hides the login popup
 */
internal object ResetStateReducer : (ReducerScope<InappsPaymentState>) -> InappsPaymentState {

    override fun invoke(reducerScope: ReducerScope<InappsPaymentState>): InappsPaymentState {
        return reducerScope.state.copy(
            isLoginPopupVisible = false
        )
    }
}
