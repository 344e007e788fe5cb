/*
 * Reducer for the cart when no user is authorized: it fills the cart text, amounts, license text
 * and offer flag from the order, removes the avatar, builds the payment-method carousel from the
 * order's allowed methods with no user methods, and enables the pay button.
 * UpdateCartStateCoroutine emits it.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.inapps

import app.payment.methods.PaymentMethodsViewModel
import mainButton.MainButtonViewState
import payment.state.InappsPaymentState
import store.ReducerScope
import v4.Order

/**
 * Unlike ReduceCartState it takes no user details, payment methods or settings.
 */
internal class ReduceEmptyCartState(
    val containerCartText: String,
    val order: Order,
    val hasItems: Boolean,
    val model: InappsPaymentViewModel,
    val sublineText: String?,
    val titleAmount: String,
) : (ReducerScope<InappsPaymentState>) -> InappsPaymentState {
    override fun invoke(reducerScope: ReducerScope<InappsPaymentState>): InappsPaymentState {
        // The login popup is shown only when popupLoginHintCache.read() returns false, and the
        // carousel is always enabled with nothing selected, whatever the previous state held.
        val old = reducerScope.state
        // Fields not listed here keep their current values.
        return old.copy(
            containerCartText = containerCartText,
            isContainerCartVisible = hasItems,
            licenseText = model.getTitleText(order.isAgreementWithOfferRequired),
            titleAmount = titleAmount,
            isUserAvatarVisible = false,
            userAvatarStateView = null,
            isLoginPopupVisible = !model.popupLoginHintCache.read(),
            isAgreementWithOfferRequired = order.isAgreementWithOfferRequired,
            userPaymentMethodsCarouselState = model.buildCarouselView(
                methods = order.allowedPaymentMethods,
                data = PaymentMethodsViewModel.PaymentMethods(
                    null,
                    emptyList(),
                    emptyList()
                ),
                selectedId = null,
                enabled = true,
            ),
            payButtonState = old.payButtonState.copy(
                buttonState = MainButtonViewState.ButtonState.ENABLED,
                sublineText = sublineText,
            ),
        )
    }
}
