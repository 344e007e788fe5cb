package v4

import oauth.OAuthToken

/**
 * Asks for the order behind a payment URL, as the signed-in user when a token is given.
 */
data class PrepaymentRequest(
    val paymentUrl: String,
    val oAuthToken: OAuthToken?,
)
