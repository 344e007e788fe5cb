/*
 * Turns transaction-layer results into this module's types. Transaction exceptions become
 * PaymentError, and PaymentError becomes a labelled error event for reporting. Transaction state
 * DTOs become domain TransactionState, and an error state goes through toPaymentError on the way.
 */
package app.results

import errors.LabeledItem
import app.results.PaymentError.TransactionFailure.ReasonCode
import com.yandex.pay.inapps.core.finances.FinancialAmount
import com.yandex.pay.inapps.core.network.models.transaction.TransactionStateDto
import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionState
import transaction2.TransactionException

/**
 * The label joins a fixed prefix with the enum name, for example
 * TransactionPollingError=CARD_EXPIRED; cause is the wrapped exception's cause.
 */
internal fun PaymentError.TransactionFailure.toTransactionErrorInfo(): LabeledItem =
    LabeledItem.DetailedErrorEvent(
        cause,
        "TransactionPollingError=${reasonCode.name}"
    )

internal fun PaymentError.toErrorInfo(): LabeledItem =
    when (this) {
        is PaymentError.NetworkError -> LabeledItem.DetailedErrorEvent(cause, "ErrorNetworkConnection")
        is PaymentError.TransactionFailure -> toTransactionErrorInfo()
        is PaymentError.UnknownError -> LabeledItem.DetailedErrorEvent(cause, "UnknownException")
    }

/**
 * FailedException becomes a network error, and WrappedException becomes an unknown error.
 */
internal fun TransactionException.toPaymentError(): PaymentError = when (val error =
    this) {
    is TransactionException.FailedException -> PaymentError.NetworkError(
        exception = error.exception,
    )
    is TransactionException.TransactionFailure -> {
        // with(ReasonCode) brings the companion's map extension into scope.
        val reasonCode = with(ReasonCode) { error.reasonCode.map() }
        // Retryable is taken from the list below, not from ReasonCode.isRetryable(). REFUNDED
        // gives false here although its constant says true, and CARD_EXPIRED gives true.
        PaymentError.TransactionFailure(
            exception = error.exception,
            reasonCode = reasonCode,
            // Failures tied to the order itself are not retried.
            retryable = reasonCode !in listOf(
                ReasonCode.ORDER_EXPIRED_ERROR,
                ReasonCode.ORDER_TTL_REACHED,
                ReasonCode.ORDER_NOT_FOUND_ERROR,
                ReasonCode.REFUNDED,
                ReasonCode.PARTIALLY_REFUNDED,
            )
        )
    }
    is TransactionException.WrappedException -> PaymentError.UnknownError(
        exception = error.exception,
    )
}

/**
 * orderAmount and currencyCode are used only by the AddNewCardChallenge branch.
 */
internal fun TransactionStateDto.toTransactionState(
    orderAmount: FinancialAmount,
    currencyCode: String,
): TransactionState = when (this) {
    is TransactionStateDto.Finished -> TransactionState.Completed
    // Cancelled and Idle are matched by equality, not by type.
    TransactionStateDto.Cancelled -> TransactionState.Cancelled
    is TransactionStateDto.ErrorState -> TransactionState.Error(
        error.toPaymentError(),
    )
    is TransactionStateDto.Fingerprinting -> TransactionState.Fingerprinting(
        url,
    )
    // A new Loading is made on each call.
    TransactionStateDto.Idle -> TransactionState.Loading()
    is TransactionStateDto.NewSbpTokenRequest -> TransactionState.NewSbpTokenRequest(
        qrUrl,
        trustPurchaseToken,
    )
    is TransactionStateDto.TfaCodeChallenge -> TransactionState.TfaCodeChallenge(
        transactionId,
        phone,
        retryBudget,
        submitBudget,
        secondsToRetry,
    )
    is TransactionStateDto.ThreeDSChallenge -> TransactionState.ThreeDSChallenge(
        challengeUrl,
    )
    is TransactionStateDto.AddNewCardChallenge -> TransactionState.AddNewCardChallenge(
        isCardBindAvailable,
        purchaseToken,
        orderAmount,
        currencyCode,
    )
}
