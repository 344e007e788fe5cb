package payment

/**
 * The slug that names a discount; it is sent back when the discount is applied.
 */
@JvmInline
value class PaymentItem(val value: String)
