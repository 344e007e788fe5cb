/*
 * Routes the result of the billing email step of the in-app payment flow. A null result shows the
 * default snackbar and sends a NoOp side effect, while cancellation only sends NoOp. A selected
 * email is first saved to the user settings inside the auth facade's execute block, with the token
 * it provides. The handler then waits for the payment state to ask for a billing email and emits
 * the chosen email into that request's bridge.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.inapps

import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarEvent
import com.yandex.pay.inapps.base.presentation.features.payment.billingcontacts.BillingEmailResult
import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionState
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import payment.state.InappsPaymentState
import store.ViewModelState
import store.sendIntent
import util.awaitOrNull

internal class BillingEmailResultHandler(
    private val result: BillingEmailResult?,
    private val model: InappsPaymentViewModel,
) {

    suspend operator fun invoke(state: ViewModelState<InappsPaymentState, InappsPaymentSideEffect>) {
        when (result) {
            null -> {
                model.snackbarDataEmitter.emit(SnackbarEvent.createDefaultShow())
                state.sendIntent(InappsPaymentSideEffect.NoOp)
            }

            BillingEmailResult.Cancelled -> {
                state.sendIntent(InappsPaymentSideEffect.NoOp)
            }

            is BillingEmailResult.Selected -> {
                model.iAuthFacade.execute { token ->
                    val settings = model.userSettingsRepository
                        .getData(token)
                        .awaitOrNull()

                    // If awaitOrNull returns null, the settings update is skipped, but the second
                    // getData call with true still runs.
                    if (settings != null) {
                        model.updateUserSettingsUseCase.run(
                            settings.copy(billingEmail = result.email)
                        )
                    }

                    model.userSettingsRepository.getData(token, true)
                }

                // first() suspends until a BillingEmailRequest is emitted and takes only that one.
                // It throws if the flow ends without one.
                val request = model.paymentInteractor.paymentState
                    .filterIsInstance<TransactionState.BillingEmailRequest>()
                    .first()

                request.billingEmailBridge.billingEmailFlow.emit(result.email)
            }
        }
    }
}
