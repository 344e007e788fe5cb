package ge

/**
 * The state of one payment in a split plan's schedule, by the same names the order status uses.
 */
internal enum class PaymentStatus {
    PENDING, SUCCESS, FAILED
}
