package app.payment.dto

import app.trust.models.ServiceToken
import oauth.OAuthToken

/**
 * Carries the same context as InitPaymentTokenizationRequestParams around a
 * SupplyPaymentDataRequest body.
 */
internal data class SupplyPaymentDataRequestParams(
    val dto: SupplyPaymentDataRequest,
    val oAuthToken: OAuthToken?,
    val serviceToken: ServiceToken,
    val uid: String
)
