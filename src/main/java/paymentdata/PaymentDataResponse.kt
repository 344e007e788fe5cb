package paymentdata

/**
 * What the mobile-payment service answered to supplied card data.
 */
internal data class PaymentDataResponse(
    val status: Status,
    val code: Code,
) {
    /** value is the status string the service sends. */
    enum class Status(val value: String) {
        SUCCESS("success"),
        FAILED("failed"),
        UNKNOWN(""),
    }

    /** value is the message code the service sends. */
    enum class Code(val value: String) {
        UNKNOWN(""),
    }
}
