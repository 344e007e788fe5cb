/*
 * Defines the errors a transaction can end with. The sealed subclasses each keep the original
 * Throwable, and TransactionFailure adds a FailureReason parsed from status strings.
 */
package transaction2

/**
 * The wrapped throwable's message and cause are copied, not the throwable itself. Wrapping e, with
 * message "m" and cause c, gives message "m" and cause c, so e is reachable only through the
 * subclass property.
 */
public sealed class TransactionException(
    exception: Throwable,
) : Throwable(exception.message, exception.cause) {

    public class WrappedException(
        public val exception: Throwable,
    ) : TransactionException(exception)

    public class FailedException(
        public val exception: Throwable,
    ) : TransactionException(exception)

    public class TransactionFailure(
        public val exception: Throwable,
        public val reasonCode: FailureReason,
    ) : TransactionException(exception) {

        public enum class FailureReason(private val status: String) {
            ORDER_EXPIRED_ERROR("ORDER_EXPIRED_ERROR"),
            ORDER_TTL_REACHED("ORDER_TTL_REACHED"),
            ORDER_NOT_FOUND_ERROR("ORDER_NOT_FOUND_ERROR"),
            REFUNDED("REFUNDED"),
            PARTIALLY_REFUNDED("PARTIALLY_REFUNDED"),
            NOT_ENOUGH_FUNDS("NOT_ENOUGH_FUNDS"),
            CARD_LIMIT_EXCEEDED("CARD_LIMIT_EXCEEDED"),
            CARD_EXPIRED("CARD_EXPIRED"),
            CARD_OPERATION_NOT_AVAILABLE("CARD_OPERATION_NOT_AVAILABLE"),
            TRANSACTION_ACQUIRING_ERROR("TRANSACTION_ACQUIRING_ERROR"),
            INVALID_CONFIRMATION_CODE("INVALID_CONFIRMATION_CODE"),
            AUTHORIZATION_REJECT("AUTHORIZATION_REJECT"),
            THREEDS_ERROR("THREEDS_ERROR"),
            PAYMENT_TIMEOUT("PAYMENT_TIMEOUT"),
            PROCESSING_TIMEOUT("PROCESSING_TIMEOUT"),
            INVALID_AMOUNT("INVALID_AMOUNT"),
            RECEIPT_ERROR("RECEIPT_ERROR"),
            CLIENTS_BANK_REJECT("CLIENTS_BANK_REJECT");

            public companion object {

                /**
                 * Every status equals the constant's name, so fromStatus("CARD_EXPIRED") returns
                 * CARD_EXPIRED, while null or an unknown string returns null.
                 */
                private val statusMap = values().associateBy(FailureReason::status)

                /**
                 * Only the two refund statuses map; any other string returns null, even one that
                 * is a valid FailureReason status.
                 */
                public fun fromRefundStatus(status: String): FailureReason? =
                    when (status) {
                        "REFUNDED" -> REFUNDED
                        "PARTIALLY_REFUNDED" -> PARTIALLY_REFUNDED
                        else -> null
                    }

                public fun fromStatus(s: String?): FailureReason? = statusMap[s]
            }
        }
    }
}
