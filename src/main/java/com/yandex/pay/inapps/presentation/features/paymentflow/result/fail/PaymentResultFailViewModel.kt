/*
 * Drives the payment-failure result screen: on creation it reads the failure data from saved
 * state, reports that the screen was shown, and emits a content state whose error kind, title,
 * subtitle and icon come from the failure reason. A retryable reason yields REPEAT_PAYMENT_ERROR
 * and any other case yields ERROR. handleAction later reads that kind back from the store to
 * choose between finishing the payment flow and closing the sheet. goBack finishes the flow
 * unconditionally, and showSnackbar pushes one fixed failure message.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.result.fail

import analytics.PaymentResultScreen
import analytics.PaymentSignal
import androidx.lifecycle.SavedStateHandle
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarDataEmitter
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarEvent
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.bottomsheet.BottomSheetRouter
import com.yandex.pay.inapps.presentation.features.paymentflow.result.IResultActionHandler
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import finish.FinishHandler
import app.resourceids.IconIds
import store.collectIntents
import store.emitState
import mvi.ui.RouterViewModel
import app.results.PaymentError.TransactionFailure.ReasonCode
import app.factory.viewmodel.MetricaReporter2
import result.PaymentResultState
import values.SessionId
import strings.StringRes

internal class PaymentResultFailViewModel @AssistedInject constructor(
    @Assisted private val savedStateHandle: SavedStateHandle,
    storeConfig: StoreConfig,
    private val sheetRouter: BottomSheetRouter,
    private val sessionId: SessionId,
    private val finishPaymentHandler: FinishHandler,
    private val metrica: MetricaReporter2,
    private val snackbarDataEmitter: SnackbarDataEmitter,
) : RouterViewModel<PaymentResultState, Unit>(
    initialState = PaymentResultState.initial(),
    storeConfig = storeConfig,
    router = sheetRouter
), IResultActionHandler {

    init {
        // A missing entry falls back to a non-retryable error with no reason, so the screen shows
        // ERROR with title, subtitle and icon set to null.
        val data = savedStateHandle.get<PaymentResultFailData>("payment_result_fail")
            ?: PaymentResultFailData(isError = true, errorReasonCode = null)
        // Reported before the state is built, so the event fires even when the data turns out not
        // to be an error.
        metrica.reportEvent(PaymentSignal.PaymentTransactionFailureScreenShown)
        observeState(data)
    }

    /**
     * Each of the three mappers is an exhaustive when with no else branch, so a new ReasonCode
     * value will not compile until it is mapped in all three.
     */
    private fun getIconRes(reasonCode: ReasonCode): Int {
        return when (reasonCode) {
            ReasonCode.NOT_ENOUGH_FUNDS, ReasonCode.CARD_LIMIT_EXCEEDED ->
                IconIds.iconNoFunds

            ReasonCode.CARD_OPERATION_NOT_AVAILABLE ->
                IconIds.iconCardUnavailable

            // Card expiry shares the expired icon with order expiry, while the title and subtitle
            // mappers keep card expiry separate.
            ReasonCode.CARD_EXPIRED, ReasonCode.ORDER_TTL_REACHED, ReasonCode.ORDER_EXPIRED_ERROR ->
                IconIds.iconExpired

            ReasonCode.ORDER_NOT_FOUND_ERROR -> IconIds.iconNotFound

            ReasonCode.PAYMENT_TIMEOUT, ReasonCode.PROCESSING_TIMEOUT,
            ReasonCode.INVALID_AMOUNT, ReasonCode.RECEIPT_ERROR,
            ReasonCode.TRANSACTION_ACQUIRING_ERROR, ReasonCode.AUTHORIZATION_REJECT,
            ReasonCode.CLIENTS_BANK_REJECT, ReasonCode.THREEDS_ERROR,
            ReasonCode.INVALID_CONFIRMATION_CODE, ReasonCode.PARTIALLY_REFUNDED,
            ReasonCode.REFUNDED ->
                IconIds.iconError
        }
    }

    private fun getSubtitleRes(reasonCode: ReasonCode): Int {
        return when (reasonCode) {
            ReasonCode.NOT_ENOUGH_FUNDS -> StringRes.notEnoughFundsSubtitle
            ReasonCode.CARD_LIMIT_EXCEEDED -> StringRes.cardLimitExceededSubtitle
            ReasonCode.CARD_OPERATION_NOT_AVAILABLE -> StringRes.cardOperationNotAvailableSubtitle
            ReasonCode.ORDER_TTL_REACHED, ReasonCode.ORDER_EXPIRED_ERROR -> StringRes.orderExpiredSubtitle
            ReasonCode.CARD_EXPIRED -> StringRes.cardExpiredSubtitle
            ReasonCode.ORDER_NOT_FOUND_ERROR -> StringRes.orderNotFoundSubtitle
            // Refunds get their own texts but fall under the generic error icon.
            ReasonCode.REFUNDED, ReasonCode.PARTIALLY_REFUNDED -> StringRes.refundedSubtitle
            // Amount and receipt errors reuse the timeout texts.
            ReasonCode.PAYMENT_TIMEOUT, ReasonCode.PROCESSING_TIMEOUT,
            ReasonCode.INVALID_AMOUNT, ReasonCode.RECEIPT_ERROR -> StringRes.paymentTimeoutSubtitle
            ReasonCode.TRANSACTION_ACQUIRING_ERROR, ReasonCode.AUTHORIZATION_REJECT,
            ReasonCode.CLIENTS_BANK_REJECT, ReasonCode.THREEDS_ERROR,
            ReasonCode.INVALID_CONFIRMATION_CODE -> StringRes.paymentRejectedSubtitle
        }
    }

    /**
     * For example, ORDER_TTL_REACHED maps to orderExpiredTitle here, orderExpiredSubtitle above
     * and iconExpired in getIconRes.
     */
    private fun getTitleRes(reasonCode: ReasonCode): Int {
        return when (reasonCode) {
            ReasonCode.NOT_ENOUGH_FUNDS -> StringRes.notEnoughFundsTitle
            ReasonCode.CARD_LIMIT_EXCEEDED -> StringRes.cardLimitExceededTitle
            ReasonCode.CARD_OPERATION_NOT_AVAILABLE -> StringRes.cardOperationNotAvailableTitle
            ReasonCode.ORDER_TTL_REACHED, ReasonCode.ORDER_EXPIRED_ERROR -> StringRes.orderExpiredTitle
            ReasonCode.CARD_EXPIRED -> StringRes.cardExpiredTitle
            ReasonCode.ORDER_NOT_FOUND_ERROR -> StringRes.orderNotFoundTitle
            ReasonCode.REFUNDED, ReasonCode.PARTIALLY_REFUNDED -> StringRes.refundedTitle
            ReasonCode.PAYMENT_TIMEOUT, ReasonCode.PROCESSING_TIMEOUT,
            ReasonCode.INVALID_AMOUNT, ReasonCode.RECEIPT_ERROR -> StringRes.paymentTimeoutTitle
            ReasonCode.TRANSACTION_ACQUIRING_ERROR, ReasonCode.AUTHORIZATION_REJECT,
            ReasonCode.CLIENTS_BANK_REJECT, ReasonCode.THREEDS_ERROR,
            ReasonCode.INVALID_CONFIRMATION_CODE -> StringRes.paymentRejectedTitle
        }
    }

    private fun observeState(data: PaymentResultFailData) {
        collectIntents {
            // Data that reaches this screen without isError set is reported as a wrong state but
            // still shown as a plain ERROR.
            if (!data.isError) {
                metrica.reportEvent(PaymentResultScreen.PaymentResultFailWrongState)
                metrica.reportMessage("Unreachable finish fail payment state, but state is not fail")
                // Texts and icon are left as they were in the previous state
                emitState {
                    state.copy(
                        errorKind = PaymentResultState.ErrorKind.ERROR,
                        viewType = PaymentResultState.ContentType.CONTENT,
                        sessionId = sessionId.value
                    )
                }
                // Leaves the intent early so the reason-code mapping below is skipped.
                return@collectIntents
            }
            val errorReason = data.errorReasonCode
            // For example, a retryable NOT_ENOUGH_FUNDS gives REPEAT_PAYMENT_ERROR, so the action
            // closes the sheet. The same code when not retryable, or a null reason, gives ERROR,
            // so the action finishes the flow.
            val errorKind =
                if (errorReason != null && errorReason.retryable) PaymentResultState.ErrorKind.REPEAT_PAYMENT_ERROR
                else PaymentResultState.ErrorKind.ERROR
            emitState {
                val reasonCode = errorReason?.reasonCode
                state.copy(
                    errorKind = errorKind,
                    viewType = PaymentResultState.ContentType.CONTENT,
                    titleRes = reasonCode?.let { getTitleRes(it) },
                    subtitleRes = reasonCode?.let { getSubtitleRes(it) },
                    iconRes = reasonCode?.let { getIconRes(it) },
                    sessionId = sessionId.value
                )
            }
        }
    }

    /**
     * The choice depends on errorKind in the store when the intent runs, so it follows whatever
     * observeState last emitted. Kinds other than the two listed do nothing.
     */
    override fun handleAction() {
        collectIntents {
            when (store.state.value.errorKind) {
                PaymentResultState.ErrorKind.ERROR -> finishPaymentHandler.finish()
                PaymentResultState.ErrorKind.REPEAT_PAYMENT_ERROR -> sheetRouter.closeSheet()
                else -> Unit
            }
        }
    }

    /**
     * The message is the same whatever the failure reason.
     */
    fun showSnackbar() {
        snackbarDataEmitter.emit(SnackbarEvent.Show(StringRes.failSnackbarMessage))
    }

    /**
     * Back navigation finishes the flow even for a retryable error, where handleAction would only
     * close the sheet.
     */
    override fun goBack() {
        finishPaymentHandler.finish()
    }

    /**
     * The assisted factory supplies the SavedStateHandle when the view model is created. The other
     * dependencies are injected.
     */
    @AssistedFactory
    interface Factory : IViewModelFactory.ISavedStateHandleViewModelFactory<PaymentResultFailViewModel>

    companion object
}
