package transaction

/**
 * The tokenization context the mobile-payment service opens; the card tokenization request
 * carries it back.
 */
internal data class TransactionContext(
    val uid: String,
    val loginId: String,
    val operation: String,
    val operationId: String,
)
