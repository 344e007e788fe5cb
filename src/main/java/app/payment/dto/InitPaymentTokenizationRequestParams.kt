/*
 * Bundles the tokenization request body with the service token, uid and an optional OAuth token.
 */
package app.payment.dto

import app.trust.models.ServiceToken
import oauth.OAuthToken

internal data class InitPaymentTokenizationRequestParams(
    val serviceToken: ServiceToken,
    val dto: InitPaymentTokenizationRequestDto,
    val uid: String,
    val oAuthToken: OAuthToken?
)
