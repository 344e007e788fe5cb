package app.payment.dto

import app.trust.models.ServiceToken
import oauth.OAuthToken

/**
 * Carries the same context as InitPaymentTokenizationRequestParams around a
 * SuppplyPaymentDataRequestDto body.
 */
internal data class SupplyPaymentDataRequestParams(
    val dto: SuppplyPaymentDataRequestDto,
    val oAuthToken: OAuthToken?,
    val serviceToken: ServiceToken,
    val uid: String
)
