/*
 * Holds the transaction id of a payment.
 */
package app.results

import transaction2.TransactionId

data class TransactionDetails(
    val transactionId: TransactionId,
)
