/*
 * Bundles a nullable OAuth token and a required service token with the request body.
 */
package tokenization

import oauth.OAuthToken
import app.trust.models.ServiceToken

internal data class TokenizationRequestParams(
    val oAuthToken: OAuthToken?,
    val serviceToken: ServiceToken,
    val dto: TokenizationRequestDto
)
