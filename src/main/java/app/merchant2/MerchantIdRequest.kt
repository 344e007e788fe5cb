package app.merchant2

/**
 * Asks which merchant stands behind a payment URL.
 */
data class MerchantIdRequest(
    val paymentUrl: String,
)
