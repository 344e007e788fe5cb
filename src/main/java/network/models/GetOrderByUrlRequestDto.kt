/*
 * Pairs an optional OAuth token with the query parameters for an order lookup.
 */
package network.models

import oauth.OAuthToken

data class GetOrderByUrlRequestDto(
    val oAuthToken: OAuthToken?,
    val queryParams: GetOrderByUrlQueryParamsDto,
)
