/*
 * Classifies failed network calls into ErrorState values: a wrapped error, a failed request, or a
 * transaction failure with a reason. Both when expressions have no else branch, so a new
 * NetworkException subtype or details type that they don't cover stops compilation until it is
 * mapped.
 */
package app.payment.data

import com.yandex.pay.inapps.core.network.exceptions.NetworkException
import com.yandex.pay.inapps.core.network.models.transaction.TransactionStateDto
import error.BadRequestError
import error.ContactValidationError
import error.OrderExpiredError
import error.OrderNotFoundError
import error.UnknownError
import transaction2.TransactionException
import transaction2.TransactionException.TransactionFailure.FailureReason

/**
 * BadCodeException is wrapped, while missing network, OkHttp errors, empty bodies and failed
 * requests become FailedException.
 */
internal fun mapNetworkException(throwable: NetworkException): TransactionStateDto.ErrorState {
    return when (throwable) {
        // Network errors
        is NetworkException.BadCodeException -> TransactionStateDto.ErrorState(
            TransactionException.WrappedException(throwable),
        )
        is NetworkException.MissingNetworkException,
        is NetworkException.OkHttpCommonException,
        is NetworkException.EmptyBodyException,
        is NetworkException.RequestFailed -> TransactionStateDto.ErrorState(
            TransactionException.FailedException(throwable),
        )
        // YPay-specific API errors
        is NetworkException.YPayApiException -> mapYPayApiException(throwable)
    }
}

/**
 * For example, OrderExpiredError details give a TransactionFailure with ORDER_TTL_REACHED that
 * keeps the original exception. Bad request, contact validation and unknown errors are only
 * wrapped.
 */
private fun mapYPayApiException(throwable: NetworkException.YPayApiException): TransactionStateDto.ErrorState {
    return when (throwable.details) {
        is BadRequestError, is ContactValidationError, is UnknownError -> {
            TransactionStateDto.ErrorState(
                TransactionException.WrappedException(throwable),
            )
        }
        is OrderExpiredError -> {
            TransactionStateDto.ErrorState(
                TransactionException.TransactionFailure(
                    exception = throwable,
                    reasonCode = FailureReason.ORDER_TTL_REACHED,
                ),
            )
        }
        is OrderNotFoundError -> {
            // OrderNotFoundError also keeps the original exception, with reason
            // ORDER_NOT_FOUND_ERROR.
            TransactionStateDto.ErrorState(
                TransactionException.TransactionFailure(
                    exception = throwable,
                    reasonCode = FailureReason.ORDER_NOT_FOUND_ERROR,
                ),
            )
        }
    }
}
