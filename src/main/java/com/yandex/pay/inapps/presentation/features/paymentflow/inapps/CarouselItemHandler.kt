/*
 * Reacts to a tap on an item in the payment method carousel. The empty item starts authorization
 * and returns early, leaving the state unchanged. Card and SBP token items cancel any running
 * selection job and launch a new one in the view model's scope that runs the matching selection
 * use case. Add-card and SBP items start nothing. For every item except the empty one, the
 * carousel state then marks the item as selected, without waiting for the launched job.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.inapps

import androidx.lifecycle.viewModelScope
import app.ids3.CardId
import com.yandex.pay.inapps.core.widgets.view.carousel.model.CarouselItem
import kotlinx.coroutines.launch
import payment.state.InappsPaymentState
import sbp.token.UserSbpToken
import store.ViewModelState
import store.emitState

internal class CarouselItemHandler(
    private val item: CarouselItem,
    private val model: InappsPaymentViewModel
) {

    suspend operator fun invoke(state: ViewModelState<InappsPaymentState, InappsPaymentSideEffect>) {
        when (item) {
            CarouselItem.EmptyItem -> {
                model.startAuthorization(
                    "InappsPaymentFragment",
                )
                return
            }

            is CarouselItem.PaymentMethod.Card -> {
                // Cancelling first stops an earlier, slower selection from finishing after this
                // one.
                model.paymentJob?.cancel()
                model.paymentJob = null

                model.paymentJob = model.viewModelScope.launch {
                    model.selectCardUseCase.execute(CardId(item.id))
                }
            }

            is CarouselItem.PaymentMethod.UserSbpToken -> {
                model.paymentJob?.cancel()
                model.paymentJob = null

                model.paymentJob = model.viewModelScope.launch {
                    model.selectSbpTokenUseCase.execute(
                        UserSbpToken.Id(item.id)
                    )
                }
            }

            // These items still reach the selected-item update below.
            CarouselItem.PaymentMethod.AddCardItem,
            CarouselItem.PaymentMethod.SbpItem -> Unit
        }

        state.emitState {
            this.state.copy(
                userPaymentMethodsCarouselState = this.state.userPaymentMethodsCarouselState.copy(selectedItem = item)
            )
        }
    }
}
