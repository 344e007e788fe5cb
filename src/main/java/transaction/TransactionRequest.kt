package transaction

import app.trust.models.ServiceToken

/**
 * Starts card tokenization for a purchase: the purchase token, the user's token if signed in, the
 * service token and the user's uid (empty when unknown).
 */
internal data class TransactionRequest(
    val purchaseToken: String,
    val token: String?,
    val serviceToken: ServiceToken,
    val uid: String,
)
