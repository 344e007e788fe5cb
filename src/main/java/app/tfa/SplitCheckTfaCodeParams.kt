/*
 * An immutable data holder that pairs a transaction ID with a code string.
 */
package app.tfa

import transaction2.TransactionId

data class SplitCheckTfaCodeParams(
    val transactionId: TransactionId,
    val code: String,
)
