/*
 * Reducer for a signed-in user's cart: from the current payment state it returns a copy with the
 * cart text, title amount, license text and offer flag taken from the order. It also sets the
 * avatar from the user details, builds the payment-method carousel from the order's allowed
 * methods and the user's methods, and enables the pay button. AuthorizationStateCollector creates
 * it and emits it through viewModelState.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.inapps

import app.payment.methods.PaymentMethodsViewModel
import mainButton.MainButtonViewState
import payment.state.InappsPaymentState
import resources2.ViewState
import app.settings.PaymentSettings
import store.ReducerScope
import user.profile.UserDetails
import v4.Order

internal class ReduceCartState(
    val containerCartText: String,
    val order: Order,
    val hasItems: Boolean,
    val userDetails: UserDetails?,
    val model: InappsPaymentViewModel,
    val sublineText: String?,
    val titleAmount: String,
    val paymentMethods: PaymentMethodsViewModel.PaymentMethods?,
    val settings: PaymentSettings?,
) : (ReducerScope<InappsPaymentState>) -> InappsPaymentState {
    /**
     * isUserAvatarVisible is true only when user details arrived, yet the avatar view itself is
     * built hidden; null userDetails clears both.
     */
    override fun invoke(reducerScope: ReducerScope<InappsPaymentState>): InappsPaymentState {
        // The old state supplies the carousel's enabled flag, and the selected card comes from
        // settings, so null settings mean nothing is selected.
        val old = reducerScope.state
        // Fields not listed here keep their current values.
        return old.copy(
            containerCartText = containerCartText,
            isContainerCartVisible = hasItems,
            licenseText = model.getTitleText(order.isAgreementWithOfferRequired),
            titleAmount = titleAmount,
            isUserAvatarVisible = userDetails != null,
            userAvatarStateView = userDetails?.let {
                // The avatar starts hidden. It keeps the earlier avatar view's enabled flag, and
                // it defaults to enabled when there was no earlier view.
                ViewState(
                    avatar = it.avatar,
                    name = it.name,
                    visible = false,
                    enabled = old.userAvatarStateView?.isEnabled ?: true,
                )
            },
            isLoginPopupVisible = false,
            isAgreementWithOfferRequired = order.isAgreementWithOfferRequired,
            userPaymentMethodsCarouselState = model.buildCarouselView(
                methods = order.allowedPaymentMethods,
                data = paymentMethods,
                selectedId = settings?.cardId?.value,
                enabled = old.userPaymentMethodsCarouselState.isEnabled,
            ),
            payButtonState = old.payButtonState.copy(
                buttonState = MainButtonViewState.ButtonState.ENABLED,
                sublineText = sublineText,
            ),
        )
    }
}
