package com.yandex.pay.inapps.presentation.features.paymentflow.inapps

import app.payment.methods.PaymentMethodsViewModel
import mainButton.MainButtonViewState
import payment.state.PaymentState
import store.ReducerScope
import v4.Order

/**
 * Reducer for the signed-out cart: no avatar, an empty payment method list, no payment system, and
 * auto-selection always on.
 */
class ReduceEmptyCartState(
    val containerCartText: String,
    val order: Order,
    val hasItems: Boolean,
    val model: InappsPaymentViewModel,
    val sublineText: String?,
    val titleAmount: String,
) : (ReducerScope) -> PaymentState {
    override fun invoke(reducerScope: ReducerScope): PaymentState {
        // The login popup shows only while the popup login hint cache is empty. The carousel lists
        // the order's available payment method ids, not the user's.
        val old = reducerScope.state
        // Fields not listed here keep their current values.
        return old.copy(
            containerCartText = containerCartText,
            containerCartVisible = hasItems,
            licenseText = model.getTitleTextFor(order.agreementWithOfferRequired),
            titleAmount = titleAmount,
            userAvatarVisible = false,
            userAvatarStateView = null,
            loginPopupVisible = !model.getPopupLoginHintCache().hasCache(),
            agreementWithOfferRequired = order.agreementWithOfferRequired,
            userPaymentMethodsCarouselState = model.buildCarouselView(
                orderPaymentMethodIds = order.availablePaymentMethodIds,
                paymentMethods = PaymentMethodsViewModel.PaymentMethods(
                    null,
                    emptyList(),
                    emptyList()
                ),
                paymentSystemId = null,
                autoSelect = true,
            ),
            payButtonState = old.payButtonState.copy(
                buttonState = MainButtonViewState.ButtonState.ENABLED,
                sublineText = sublineText,
            ),
        )
    }
}
