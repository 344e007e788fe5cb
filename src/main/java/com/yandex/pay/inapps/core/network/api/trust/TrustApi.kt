package com.yandex.pay.inapps.core.network.api.trust

import app.trust.models.ServiceToken
import tokenization.TokenizationRequestDto
import tokenization.TokenizationResponseDto

internal interface TrustApi {

    /**
     * Tokenizes the card data; a failed binding comes back as a failed Result.
     */
    suspend fun bindCard(
        oauthToken: String?,
        serviceToken: ServiceToken,
        body: TokenizationRequestDto,
    ): Result<TokenizationResponseDto>
}
