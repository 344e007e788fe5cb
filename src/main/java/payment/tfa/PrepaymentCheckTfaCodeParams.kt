/*
 * Pairs a transaction ID with the code entered for the prepayment check.
 */
package payment.tfa

import transaction2.TransactionId

data class PrepaymentCheckTfaCodeParams(
    val transactionId: TransactionId,
    val code: String,
)
