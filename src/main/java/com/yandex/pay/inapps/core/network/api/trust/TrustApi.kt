package com.yandex.pay.inapps.core.network.api.trust

import app.trust.models.ServiceToken
import tokenization.TokenizationRequestDto

internal interface TrustApi {

    /**
     * This call returns Unit, so a failed binding can only be reported by throwing.
     */
    suspend fun bindCard(
        oAuthToken: String,
        serviceToken: ServiceToken,
        requestDto: TokenizationRequestDto,
    ): Unit
}
