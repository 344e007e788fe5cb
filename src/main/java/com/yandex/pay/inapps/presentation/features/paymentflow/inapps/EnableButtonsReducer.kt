/*
 * Returns a copy of the payment screen state with the pay button ENABLED and the avatar, cart
 * container, license text, app logo, title amount and payment-method carousel enabled again.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.inapps

import mainButton.MainButtonViewState
import payment.state.InappsPaymentState
import store.ReducerScope

/**
 * Reducer that re-enables buttons
 */
internal object EnableButtonsReducer : (ReducerScope<InappsPaymentState>) -> InappsPaymentState {

    override fun invoke(reducerScope: ReducerScope<InappsPaymentState>): InappsPaymentState {
        val state = reducerScope.state
        val payButtonState = state.payButtonState.copy(
            buttonState = MainButtonViewState.ButtonState.ENABLED
        )
        // An absent avatar stays null rather than being created.
        val userAvatarState = state.userAvatarStateView?.copy(isEnabled = true)

        // Every flag that LoadingStateReducer sets to false is set back to true here, but
        // loadingText keeps its old value.
        return state.copy(
            payButtonState = payButtonState,
            userAvatarStateView = userAvatarState
        ).copy(
            isContainerCartEnabled = true,
            isLicenseTextEnabled = true,
            isLogoAppEnabled = true,
            isTitleAmountEnabled = true,
            userPaymentMethodsCarouselState = state.userPaymentMethodsCarouselState.copy(isEnabled = true)
        )
    }

}
