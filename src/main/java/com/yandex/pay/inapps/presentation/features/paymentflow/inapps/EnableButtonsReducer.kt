package com.yandex.pay.inapps.presentation.features.paymentflow.inapps

import mainButton.MainButtonViewState
import payment.state.PaymentState
import store.ReducerScope

/**
 * Reducer that re-enables buttons
 */
internal object EnableButtonsReducer : (ReducerScope) -> PaymentState {

    /**
     * Turns back on exactly what LoadingStateReducer turns off. Keep the two field lists the same.
     */
    override fun invoke(reducerScope: ReducerScope): PaymentState {
        val state = (reducerScope.state as PaymentState)
        val payButtonState = state.payButtonState.copy(
            buttonState = MainButtonViewState.ButtonState.ENABLED
        )
        // Stays null when there is no avatar state.
        val userAvatarState = state.userAvatarStateView?.copy(isEnabled = true)

        return state.copy(
            payButtonState = payButtonState,
            userAvatarStateView = userAvatarState
        ).copy(
            containerCartEnabled = true,
            licenseTextEnabled = true,
            logoAppEnabled = true,
            titleAmountEnabled = true,
            userPaymentMethodsCarouselState = state.userPaymentMethodsCarouselState.copy(enabled = true)
        )
    }

}
