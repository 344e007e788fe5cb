package com.yandex.pay.inapps.presentation.features.paymentflow.inapps

import mainButton.MainButtonViewState
import payment.state.PaymentState
import store.ReducerScope
import strings.StringRes

/**
 * Reducer that sets the loading state
 */
internal class LoadingStateReducer(
    private val isPreparing: Boolean,
    private val model: InappsPaymentViewModel
) : (ReducerScope) -> PaymentState {

    override fun invoke(reducerScope: ReducerScope): PaymentState {
        // isPreparing picks the "preparing" text, and false picks "loading".
        val loadingText = if (isPreparing) {
            model.context.resources.getText(StringRes.preparing)
        } else {
            model.context.resources.getText(StringRes.loading)
        }

        val state = (reducerScope.state as PaymentState)
        // loadingText is stored as a plain String, so any styling from getText is dropped.
        val payButtonState = state.payButtonState.copy(
            buttonState = MainButtonViewState.ButtonState.LOADING,
            loadingText = loadingText.toString()
        )
        val userAvatarState = state.userAvatarStateView?.copy(isEnabled = false)
        // Disables the same elements that EnableButtonsReducer re-enables. A field added here
        // needs its matching reset there.
        return state.copy(
            payButtonState = payButtonState,
            userAvatarStateView = userAvatarState
        ).copy(
            containerCartEnabled = false,
            licenseTextEnabled = false,
            logoAppEnabled = false,
            titleAmountEnabled = false,
            userPaymentMethodsCarouselState = state.userPaymentMethodsCarouselState.copy(enabled = false)
        )
    }

}
