/*
 * Puts the payment screen into a busy state. The pay button switches to LOADING with a localized
 * caption, and the avatar, cart container, license text, app logo, title amount and payment-method
 * carousel are disabled, so nothing else can be tapped while it loads.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.inapps

import mainButton.MainButtonViewState
import payment.state.InappsPaymentState
import store.ReducerScope
import strings.StringRes

/**
 * Reducer that sets the loading state
 */
internal class LoadingStateReducer(
    private val isPreparing: Boolean,
    private val model: InappsPaymentViewModel
) : (ReducerScope<InappsPaymentState>) -> InappsPaymentState {

    override fun invoke(reducerScope: ReducerScope<InappsPaymentState>): InappsPaymentState {
        // When isPreparing is true the preparing caption is used, otherwise the loading one; both
        // are read from the application context's resources each time the reducer runs.
        val loadingText = if (isPreparing) {
            model.applicationContext.resources.getText(StringRes.preparing)
        } else {
            model.applicationContext.resources.getText(StringRes.loading)
        }

        val state = reducerScope.state
        // getText returns a CharSequence, so toString drops any styling before the text is stored
        // in the button state.
        val payButtonState = state.payButtonState.copy(
            buttonState = MainButtonViewState.ButtonState.LOADING,
            loadingText = loadingText.toString()
        )
        // A null avatar stays null.
        val userAvatarState = state.userAvatarStateView?.copy(isEnabled = false)
        return state.copy(
            payButtonState = payButtonState,
            userAvatarStateView = userAvatarState
        ).copy(
            isContainerCartEnabled = false,
            isLicenseTextEnabled = false,
            isLogoAppEnabled = false,
            isTitleAmountEnabled = false,
            userPaymentMethodsCarouselState = state.userPaymentMethodsCarouselState.copy(isEnabled = false)
        )
    }

}
