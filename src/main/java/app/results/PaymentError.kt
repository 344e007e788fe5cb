/*
 * Sorts payment failures into three kinds: a transaction failure with a reason code, a network
 * error and an unknown error. Each kind wraps a Throwable, but the base constructor copies only
 * that Throwable's message and cause, so the wrapped exception itself is not kept as the cause.
 * Transaction failures carry a ReasonCode, which is mapped one-to-one by name from the transaction
 * layer's FailureReason, and a retryable flag of their own.
 */
package app.results

import transaction2.TransactionException.TransactionFailure.FailureReason

/**
 * The message and cause come from the wrapped Throwable, so this error's cause is one level deeper
 * and may be null.
 */
internal sealed class PaymentError(
    cause: Throwable,
) : Throwable(cause.message, cause.cause) {

    internal class TransactionFailure(
        exception: Throwable,
        val reasonCode: ReasonCode,
        internal val retryable: Boolean,
    ) : PaymentError(exception) {

        /**
         * Each constant fixes its own retryable flag, so ORDER_EXPIRED_ERROR reports true here.
         */
        internal enum class ReasonCode(private val retryable: Boolean) {
            ORDER_EXPIRED_ERROR(true),
            ORDER_TTL_REACHED(true),
            ORDER_NOT_FOUND_ERROR(false),
            REFUNDED(true),
            PARTIALLY_REFUNDED(true),
            NOT_ENOUGH_FUNDS(true),
            CARD_LIMIT_EXCEEDED(true),
            CARD_EXPIRED(true),
            CARD_OPERATION_NOT_AVAILABLE(true),
            TRANSACTION_ACQUIRING_ERROR(false),
            INVALID_CONFIRMATION_CODE(true),
            CLIENTS_BANK_REJECT(true),
            AUTHORIZATION_REJECT(false),
            THREEDS_ERROR(false),
            PAYMENT_TIMEOUT(true),
            PROCESSING_TIMEOUT(false),
            INVALID_AMOUNT(false),
            RECEIPT_ERROR(false),
            ;

            fun isRetryable(): Boolean = retryable

            /**
             * The map extension lives in the companion, so callers must bring it into scope, as
             * with(ReasonCode) { reason.map() } does.
             */
            companion object ReasonMapper {

                /**
                 * The when has no else branch, so every FailureReason value must be listed for
                 * this to compile.
                 */
                fun FailureReason.map(): ReasonCode = when (this) {
                    FailureReason.ORDER_EXPIRED_ERROR -> ORDER_EXPIRED_ERROR
                    FailureReason.ORDER_TTL_REACHED -> ORDER_TTL_REACHED
                    FailureReason.ORDER_NOT_FOUND_ERROR -> ORDER_NOT_FOUND_ERROR
                    FailureReason.REFUNDED -> REFUNDED
                    FailureReason.PARTIALLY_REFUNDED -> PARTIALLY_REFUNDED
                    FailureReason.NOT_ENOUGH_FUNDS -> NOT_ENOUGH_FUNDS
                    FailureReason.CARD_LIMIT_EXCEEDED -> CARD_LIMIT_EXCEEDED
                    FailureReason.CARD_EXPIRED -> CARD_EXPIRED
                    FailureReason.CARD_OPERATION_NOT_AVAILABLE -> CARD_OPERATION_NOT_AVAILABLE
                    FailureReason.TRANSACTION_ACQUIRING_ERROR -> TRANSACTION_ACQUIRING_ERROR
                    FailureReason.INVALID_CONFIRMATION_CODE -> INVALID_CONFIRMATION_CODE
                    FailureReason.AUTHORIZATION_REJECT -> AUTHORIZATION_REJECT
                    FailureReason.THREEDS_ERROR -> THREEDS_ERROR
                    FailureReason.PAYMENT_TIMEOUT -> PAYMENT_TIMEOUT
                    FailureReason.PROCESSING_TIMEOUT -> PROCESSING_TIMEOUT
                    FailureReason.INVALID_AMOUNT -> INVALID_AMOUNT
                    FailureReason.CLIENTS_BANK_REJECT -> CLIENTS_BANK_REJECT
                    FailureReason.RECEIPT_ERROR -> RECEIPT_ERROR
                }
            }
        }
    }

    internal class NetworkError(exception: Throwable) : PaymentError(exception)

    internal class UnknownError(exception: Throwable) : PaymentError(exception)
}
