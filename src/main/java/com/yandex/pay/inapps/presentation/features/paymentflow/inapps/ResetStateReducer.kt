package com.yandex.pay.inapps.presentation.features.paymentflow.inapps

import payment.state.PaymentState
import store.ReducerScope

/**
 * Reducer that hides the login popup
 */
internal object ResetStateReducer : (ReducerScope) -> PaymentState {

    override fun invoke(reducerScope: ReducerScope): PaymentState {
        // Throws ClassCastException if the state is not a PaymentState. Only loginPopupVisible
        // changes.
        return (reducerScope.state as PaymentState).copy(
            loginPopupVisible = false
        )
    }
}
