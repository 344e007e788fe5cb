package app.tfa

import transaction2.TransactionId

/**
 * Carries the entered code together with the transaction it belongs to.
 */
data class SplitCheckElvaZoParams(
    val transactionId: TransactionId,
    val code: String,
)
