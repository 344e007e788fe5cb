/*
 * Holds cart values so they can be passed as a suspending intent: invoking it with viewModelState
 * emits a ReduceEmptyCartState built from the same values.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.inapps

import payment.state.InappsPaymentState
import store.ViewModelState
import store.emitState
import v4.Order

internal class UpdateCartStateCoroutine(
    val containerCartText: String,
    val order: Order,
    val hasItems: Boolean,
    val model: InappsPaymentViewModel,
    val sublineText: String?,
    val titleAmount: String,
) {
    suspend operator fun invoke(viewModelState: ViewModelState<InappsPaymentState, InappsPaymentSideEffect>) {
        viewModelState.emitState(
            ReduceEmptyCartState(
                containerCartText, order, hasItems, model, sublineText, titleAmount
            )
        )
    }
}
